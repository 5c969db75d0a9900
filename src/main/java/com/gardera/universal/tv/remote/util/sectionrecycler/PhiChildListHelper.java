/*
 * Base adapter for one section's child list. It reports the row count given at construction,
 * inflates the row layout when no recycled view is offered, and passes each row to the subclass's
 * onChildCreateView to fill. The delete listener is static, so setting it once applies to every
 * instance.
 */
package com.gardera.universal.tv.remote.util.sectionrecycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardera.universal.tv.remote.listeners.PhiDeleteListener;

public abstract class PhiChildListHelper extends BaseAdapter {
    private int numOfItems;
    private Context context;
    private int resId;
    private int sectionPosition;
    public static PhiDeleteListener deleteListener;

    public PhiChildListHelper(int numOfItems,Context context,int resId,int sectionPosition) {
        this.numOfItems = numOfItems;
        this.context = context;
        this.resId = resId;
        this.sectionPosition = sectionPosition;
    }

    @Override
    public int getCount() {
        return numOfItems;
    }

    @Override
    public Object getItem(int i) {
        // Items aren't looked up through the adapter, and every id is 0, so rows are told apart by
        // position only.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is handed back unchanged, so onChildCreateView must reset everything it
        // sets on a row.
        View convertView = view == null? LayoutInflater.from(context).inflate(resId,null) : view;
        return onChildCreateView(i,convertView);
    }

    public abstract View onChildCreateView(int i,View convertView);

    public static void setOnDeleteClickListener(PhiDeleteListener deleteList){
        deleteListener = deleteList;
    }
}
