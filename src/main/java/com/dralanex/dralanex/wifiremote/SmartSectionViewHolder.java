package com.dralanex.dralanex.wifiremote;

import android.view.View;

import com.gardera.universal.tv.remote.util.sectionrecycler.PhiSectionViewHolder;

/**
 * The section view holder of the IR side under the Wi-Fi side's name.
 */
public class SmartSectionViewHolder extends PhiSectionViewHolder {

    /**
     * The three views go to the parent unchanged. Adapters cast getChilds() back to
     * SmartChildListView.
     */
    public SmartSectionViewHolder(View itemView, View sectionView, View childView) {
        super(itemView, sectionView, childView);
    }
}
