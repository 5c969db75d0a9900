/*
 * ListView that measures itself to the height of all its rows, for use inside another scrolling
 * view.
 */
package com.dralanex.dralanex.wifiremote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

class SmartChildListView  extends ListView
{
    public SmartChildListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmartChildListView(Context context) {
        super(context);
    }

    public SmartChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure at full content height so the list does not scroll on its own
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Writing the measured height back needs layout params to exist, which means the view must
        // already have a parent.
        getLayoutParams().height = getMeasuredHeight();
    }
}
