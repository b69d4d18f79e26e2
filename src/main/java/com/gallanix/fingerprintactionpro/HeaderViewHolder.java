/*
 * Looks up the title view once, when the holder is built, and hands it out through its getter;
 * with a layout that has no title view the getter returns null.
 */
package com.gallanix.fingerprintactionpro;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Holds a section header, or a separator, whose layout has no title.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public HeaderViewHolder(View v){
        super(v);
        titleView = v.findViewById(R.id.title);
    }

    public TextView getTitleView(){
        return titleView;
    }
}
