/*
 * Turns the row list built in MainActivity into views, choosing one of four layouts from each
 * row's runtime class: SwipeItem, ToggleItem, HeaderItem or SeparatorItem. RecyclerView asks
 * getItemViewType for a position, creates a holder for that type in onCreateViewHolder and fills
 * it in onBindViewHolder. The list is held by reference, so label and checked changes made in
 * MainActivity appear after its notifyDataSetChanged calls.
 */
package com.gallanix.fingerprintactionpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object MainActivity holds, stored without copying; entries are only read here.
     */
    private List<Object> items;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Context context;

    private final int TYPE_SWIPE =0;
    private final int TYPE_TOGGLE =1;
    private final int TYPE_HEADER =2;
    private final int TYPE_SEPARATOR =3;

    public SettingsAdapter(List<Object> items, Context context){
        this.items = items;
        prefs = context.getSharedPreferences("MyPref", context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the class of the object at this position; anything else yields -1,
        // which the default branches below handle.
        if(items.get(position) instanceof SwipeItem)
            return TYPE_SWIPE;
        else if(items.get(position) instanceof ToggleItem)
            return TYPE_TOGGLE;
        else if(items.get(position) instanceof HeaderItem)
            return TYPE_HEADER;
        else if(items.get(position) instanceof SeparatorItem)
            return TYPE_SEPARATOR;

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        switch (viewType) {
            case TYPE_SWIPE:
                v = inflater.inflate(R.layout.item_swipe, parent, false);
                holder = new SwipeViewHolder(v);
                break;
            case TYPE_TOGGLE:
                v = inflater.inflate(R.layout.item_toggle, parent, false);
                holder = new ToggleViewHolder(v);
                break;
            case TYPE_HEADER:
                v = inflater.inflate(R.layout.section_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            case TYPE_SEPARATOR:
                v = inflater.inflate(R.layout.separator, parent, false);
                // Separators reuse HeaderViewHolder only to wrap the view; onBindViewHolder never
                // binds them.
                holder = new HeaderViewHolder(v);
                break;
            default:
                v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new SwipeViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's type, which RecyclerView set from getItemViewType for this
        // position, so each cast matches the item's class.
        switch (holder.getItemViewType()) {
            case TYPE_SWIPE:
                bindSwipe((SwipeViewHolder) holder, position);
                break;
            case TYPE_TOGGLE:
                bindToggle((ToggleViewHolder) holder, position);
                break;
            case TYPE_HEADER:
                bindHeader((HeaderViewHolder) holder, position);
                break;
            case TYPE_SEPARATOR:
                break;
            default:
                bindSwipe((SwipeViewHolder) holder, position);
                break;
        }
    }

    private void bindSwipe(SwipeViewHolder holder, int position){
        SwipeItem item = (SwipeItem) items.get(position);
        if(item != null){
            holder.getTitleView().setText(item.title);
            holder.getLabelView().setText(item.label);
            holder.getIconView().setImageResource(item.iconRes);
            // Holders are reused across rows, so the enabled state is set again on every bind;
            // otherwise one row's state would carry over to another.
            holder.setItemEnabled(item.enabled);
        }
    }

    private void bindToggle(ToggleViewHolder holder, int position){
        ToggleItem item = (ToggleItem)items.get(position);
        if(item != null){
            holder.getTitleView().setText(item.title);
            holder.getToggleView().setChecked(item.checked);
            // The switch itself ignores taps, so the row receives them; MainActivity's handler for
            // position 0 flips both the stored flag and the item.
            holder.getToggleView().setClickable(false);
        }
    }

    private void bindHeader(HeaderViewHolder holder, int position){
        HeaderItem item = (HeaderItem)items.get(position);
        if(item != null){
            holder.getTitleView().setText(item.title);
        }
    }
}
