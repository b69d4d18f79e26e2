/*
 * Plain data for a switch row: its title and whether the switch starts checked.
 */
package com.gallanix.fingerprintactionpro;

/**
 * Row with a title and a switch; the adapter inflates item_toggle for it.
 */
public class ToggleItem {
    String title="";
    boolean checked;
    ToggleItem(String title, boolean checked){
        this.title = title;
        this.checked = checked;
    }
}
