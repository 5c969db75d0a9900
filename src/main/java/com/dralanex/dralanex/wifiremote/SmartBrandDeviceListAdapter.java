/*
 * Fills a sectioned brand list on top of SmartSectionRecyclerViewAdapter. It builds holders that
 * find the section heading view and leaves section binding empty. Each child is drawn as a
 * SmartBrand whose name is shown with its first letter in capitals.
 */
package com.dralanex.dralanex.wifiremote;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralanex.R;

import java.util.List;

public class SmartBrandDeviceListAdapter extends SmartSectionRecyclerViewAdapter<SmartBrandDeviceListAdapter.HolderView>
{
    private List<SmartBrandDeviceList> brandDeviceLists;

    public SmartBrandDeviceListAdapter(Context mContext, List<SmartBrandDeviceList> sectionItemList, RecyclerView recyclerView, int sectionViewLayoutId, int childViewLayoutId) {
        super(mContext, sectionItemList, recyclerView, sectionViewLayoutId, childViewLayoutId);
        // Keeps the typed list alongside the base class's copy of the same reference.
        this.brandDeviceLists = sectionItemList;
    }


    @Override
    public HolderView onCreateSectionViewHolder(View itemView, View sectionView, View childView)
    {
        return new SmartBrandDeviceListAdapter.HolderView(itemView, sectionView, childView);
    }

    @Override
    public void onBindSectionView(SmartBrandDeviceListAdapter.HolderView holder, int sectionPosition, SmartSectionItem sectionItem)
    {
    }

    @Override
    public View onBindChildView(int childPosition, View convertView, Object childObject)
    {
        // Children must be SmartBrand objects, or this cast throws.
        SmartBrand info = (SmartBrand)childObject;

        TextView child = convertView.findViewById(R.id.child);
        TextView child_small = convertView.findViewById(R.id.child_small);

        String val = info.getBrandName();

        // Capitalises only the first character: "xyz" becomes "Xyz". An empty name would throw
        // StringIndexOutOfBoundsException from substring(0, 1).
        val = val.substring(0, 1).toUpperCase() + val.substring(1);

        child.setText(val);
        child_small.setText(val);

        // Set on every bind, because convertView may be a recycled view.
        convertView.setBackgroundColor(Color.WHITE);
        return convertView;
    }

    class HolderView extends SmartSectionViewHolder
    {
        TextView sectionText;
        HolderView(View itemView, View sectionView, View childView) {
            super(itemView, sectionView, childView);
            // The heading view is looked up in sectionView, not in itemView.
            sectionText = sectionView.findViewById(R.id.section);
        }
    }
}
