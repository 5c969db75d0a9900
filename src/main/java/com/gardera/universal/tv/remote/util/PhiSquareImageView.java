/*
 * Image view measured as a square whose side equals its measured width.
 */
package com.gardera.universal.tv.remote.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhiSquareImageView extends ImageView{

    public PhiSquareImageView(Context context) {
        super(context);
    }

    public PhiSquareImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public PhiSquareImageView(Context context, AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first so the width follows the parent's spec, then the height
        // copies it; a width of 240 px gives a 240 x 240 view.
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = width;
        setMeasuredDimension(width,height);
    }
}
