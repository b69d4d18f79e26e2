package com.gallanix.fingerprintactionpro;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds item click callbacks to a RecyclerView by setting listeners on each child view as it is
 * attached.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * Reports the clicked view's adapter position to the listener registered with
     * setOnItemClickListener.
     */
    private View.OnClickListener viewClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                        itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
                    }
                }
            };

    private View.OnLongClickListener viewLongClickListener =
            new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                        return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
                    }
                    return false;
                }
            };
    public interface OnItemClickListener {
        /**
         * Callback method to be invoked when an item in the RecyclerView
         * has been clicked.
         * @param recyclerView is the RecyclerView
         * @param position The position of the view in the adapter
         * @param v The view that was clicked
         */
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        /**
         * Callback method to be invoked when an item in the RecyclerView
         * has been clicked and held.
         * @param recyclerView is the RecyclerView
         * @param position The position of the view in the list
         * @param v The view that was clicked and held
         * @return true if the callback consumed the click, false otherwise
         */
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    /**
     * Listeners are installed only on children attached while a callback is set. Views already
     * attached before setOnItemClickListener get none until they attach again.
     */
    private RecyclerView.OnChildAttachStateChangeListener attachListener
            = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (itemClickListener != null) {
                view.setOnClickListener(viewClickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(viewLongClickListener);
            }
        }

        // Views keep their click listeners after detaching.
        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    /**
     * Storing itself in the view's tag lets attach find this instance later instead of registering
     * a second attach listener.
     */
    private ItemClickSupport(RecyclerView view){
        recyclerView = view;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    /**
     * Returns the existing helper for this RecyclerView if one was already attached, so repeated
     * calls share one instance.
     */
    public static ItemClickSupport attach(RecyclerView view){
        ItemClickSupport itemClickSupport = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if(itemClickSupport == null)
            return new ItemClickSupport(view);
        else return itemClickSupport;
    }

    /**
     * Replaces any earlier listener. Returns this so calls can be chained after attach.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
        return this;
    }
}
