/*
 * Finds a swipe row's title, label and icon views once, in the constructor, and hands them to the
 * code that binds the row. setItemEnabled acts on the whole row view rather than on those
 * children.
 */
package com.gallanix.fingerprintactionpro;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SwipeViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView labelView;
    private ImageView iconView;

    public SwipeViewHolder(View v){
        super(v);
        titleView = v.findViewById(R.id.title);
        labelView = v.findViewById(R.id.label);
        iconView = v.findViewById(R.id.icon);
    }

    public TextView getTitleView(){
        return titleView;
    }

    public TextView getLabelView(){
        return labelView;
    }

    public ImageView getIconView(){
        return iconView;
    }

    /**
     * A disabled row is dimmed and takes no tap.
     */
    public void setItemEnabled(boolean enabled){
        itemView.setEnabled(enabled);
        // RecyclerView reuses holders, so a row once dimmed keeps alpha 0.4 and stays unclickable
        // until this is called again with true.
        itemView.setAlpha(enabled ? 1f : 0.4f);
    }
}
