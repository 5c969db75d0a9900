package com.dralanex.dralanex.wifiremote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per section: the section view, then a non-scrolling list of the section's children.
 */
public abstract class SmartSectionRecyclerViewAdapter<VH extends SmartSectionViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(int sectionPosition, int childPosition);
    }

    private Context context;
    private List<? extends SmartSectionItem> sectionItemList;
    private int sectionViewLayoutId;
    private int childViewLayoutId;
    private OnItemClickListener onItemClickListener;

    public SmartSectionRecyclerViewAdapter(Context context, List<? extends SmartSectionItem> sectionItemList, RecyclerView recyclerView, int sectionViewLayoutId, int childViewLayoutId) {
        this.context = context;
        this.sectionItemList = sectionItemList;
        this.sectionViewLayoutId = sectionViewLayoutId;
        this.childViewLayoutId = childViewLayoutId;
        // Replaces any layout manager the RecyclerView already had. The caller still has to set
        // this adapter on it.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Gets the row, its header and its child list. getChilds() must return the child list, because
     * onBindViewHolder casts it to SmartChildListView.
     */
    public abstract VH onCreateSectionViewHolder(View itemView, View sectionView, View childView);

    public abstract void onBindSectionView(VH holder, int sectionPosition, SmartSectionItem sectionItem);

    /**
     * convertView may come from an earlier child. Reset every field and return the view to show.
     */
    public abstract View onBindChildView(int childPosition, View convertView, Object childObject);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row is built in code and has the same view type, so any row can be recycled for
        // any section.
        LinearLayout itemView = new LinearLayout(context);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The header is inflated against the row for its layout params, but not attached, so it
        // can be added first, above the child list.
        View sectionView = LayoutInflater.from(context).inflate(sectionViewLayoutId, itemView, false);
        itemView.addView(sectionView);
        SmartChildListView childView = new SmartChildListView(context);
        itemView.addView(childView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return onCreateSectionViewHolder(itemView, sectionView, childView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        final SmartSectionItem sectionItem = sectionItemList.get(position);
        onBindSectionView(holder, position, sectionItem);
        SmartChildListView childView = (SmartChildListView) holder.getChilds();
        // A new child adapter is made on every bind. Its size is read now, so a section's child
        // list must not shrink until it is bound again.
        childView.setAdapter(new SmartChildListHelper(sectionItem.getChildItems().size(), context, childViewLayoutId, position) {
            @Override
            public View onChildCreateView(int childPosition, View convertView) {
                return onBindChildView(childPosition, convertView, sectionItem.getChildItems().get(childPosition));
            }
        });
        // setOnItemClickListener must be called before a child is tapped, or the tap throws
        // NullPointerException. The section position is the one captured at this bind.
        childView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int childPosition, long id) {
                onItemClickListener.onItemClick(position, childPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per section, not per child.
        return sectionItemList.size();
    }
}
