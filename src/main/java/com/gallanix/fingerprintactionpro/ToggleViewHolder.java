/*
 * Finds a toggle row's title and switch once, in the constructor, and hands them out, so binding a
 * row needs no further search of its view tree.
 */
package com.gallanix.fingerprintactionpro;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

public class ToggleViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private Switch toggleView;

    public ToggleViewHolder(View v){
        super(v);
        titleView = v.findViewById(R.id.title);
        toggleView = v.findViewById(R.id.toggle);
    }

    public TextView getTitleView(){
        return titleView;
    }

    public Switch getToggleView(){
        return toggleView;
    }
}
