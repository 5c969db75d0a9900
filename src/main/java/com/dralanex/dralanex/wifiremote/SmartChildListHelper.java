/*
 * Abstract BaseAdapter that serves a fixed number of child rows. It inflates the given layout when
 * no recycled view is passed, then hands the view to the subclass's onChildCreateView to fill.
 * getItem returns null and getItemId returns 0, so positions are the only identity. A single
 * static delete listener is shared by every instance.
 */
package com.dralanex.dralanex.wifiremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SmartChildListHelper extends BaseAdapter
{
    private Context context;
    /**
     * Fixed at construction. Showing a different count needs a new helper.
     */
    private int numOfItems;
    public static SmartDeleteListener deleteListener;
    private int resId;
    private int sectionPosition;

    public SmartChildListHelper(int numberOfItems, Context context, int childResId, int sectionPosition)
    {
        this.numOfItems = numberOfItems;
        this.context = context;
        this.resId = childResId;
        this.sectionPosition = sectionPosition;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getCount()
    {
        return numOfItems;
    }

    public abstract View onChildCreateView(int childPosition, View convertView);

    @Override
    public View getView(final int childPosition, View convertView, ViewGroup parent)
    {
        // Inflated with a null parent, so the layout root's layout_ attributes are not applied. A
        // recycled view is reused as it is.
        convertView = (convertView == null) ? LayoutInflater.from(context).inflate(this.resId, null) : convertView;

        return onChildCreateView(childPosition, convertView);
    }

    public static void setOnDeleteClickListener(SmartDeleteListener _deleteListener)
    {
        // Static, so the last listener set here applies to every helper.
        deleteListener = _deleteListener;
    }
}
