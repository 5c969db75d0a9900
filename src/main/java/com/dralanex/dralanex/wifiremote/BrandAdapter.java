/*
 * RecyclerView adapter for a flat list of SmartBrand items. Each row shows the brand's name twice
 * and reports taps to a listener that belongs to the section adapter's interface.
 */
package com.dralanex.dralanex.wifiremote;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralanex.R;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.MyViewHolder> {


    List<SmartBrand> mDataset;
    /**
     * Set this before rows can be tapped, because the click handler calls it directly.
     */
    SmartSectionRecyclerViewAdapter.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(SmartSectionRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public BrandAdapter(
            List<SmartBrand> dataset) {
        mDataset = dataset;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView child, childSmall;


        public MyViewHolder(View v) {
            super(v);

            child = v.findViewById(R.id.child);
            childSmall = v.findViewById(R.id.child_small);
            // One listener is attached per holder when the holder is created. It reads the
            // position at click time, so recycled rows report their current position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The section index is always 0 because this adapter has a single flat list.
                    // getAdapterPosition gives the row index.
                    onItemClickListener.onItemClick(0, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public BrandAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.smartitem_brand,
                        parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.child.setText(mDataset.get(position).brandName);
        // Both text views get the same brand name.
        holder.childSmall.setText(mDataset.get(position).brandName);
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
