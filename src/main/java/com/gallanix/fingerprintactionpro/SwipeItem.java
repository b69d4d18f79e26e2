/*
 * Plain data that the list adapter reads to fill a swipe row; the three-argument constructor
 * leaves the row enabled and the four-argument one sets it explicitly.
 */
package com.gallanix.fingerprintactionpro;

/**
 * Row with an icon, a title and the chosen action's label; the adapter inflates item_swipe for it.
 */
public class SwipeItem {
    String title="";
    String label="";
    int iconRes;
    boolean enabled = true;
    SwipeItem(String title, String label, int iconRes){
        this.title = title;
        this.label = label;
        this.iconRes = iconRes;
    }
    SwipeItem(String title, String label, int iconRes, boolean enabled){
        this(title, label, iconRes);
        this.enabled = enabled;
    }
}
