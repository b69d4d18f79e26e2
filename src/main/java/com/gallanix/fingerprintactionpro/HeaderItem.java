/*
 * Holds one section header's title, shown as a header row.
 */
package com.gallanix.fingerprintactionpro;

public class HeaderItem {
    String title="";
    HeaderItem(String title){
        this.title = title;
    }
}
