/*
 * Recycler view holder for one section row, keeping the section header view and its children's
 * view alongside the item view.
 */
package com.gardera.universal.tv.remote.util.sectionrecycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PhiSectionViewHolder extends RecyclerView.ViewHolder {
    private View childs;
    private View sectionView;

    public View getChilds(){
        return this.childs;
    }

    public View getSectionView(){
        return sectionView;
    }

    /**
     * Both views are stored as given; neither is looked up from itemView.
     */
    public PhiSectionViewHolder(View itemView,View sectionView,View childs) {
        super(itemView);
        this.childs = childs;
        this.sectionView = sectionView;
    }
}
