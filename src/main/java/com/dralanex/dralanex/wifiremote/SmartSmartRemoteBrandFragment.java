package com.dralanex.dralanex.wifiremote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dralanex.R;
import com.dralanex.dralanex.wifiremote.utility.SmartDBHelper;
import com.dralanex.dralanex.wifiremote.utility.SmartTvItem;
import com.dralanex.dralanex.wifiremote.utility.TVWifiListActivitiesManager;
import com.gardera.universal.tv.remote.configs.PhiConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the Wi-Fi TV models of the catalogue; a tap opens that model's remote. Shown by
 * SmartParentActivity and as the Wi-Fi tab of the remote screen.
 */
public class SmartSmartRemoteBrandFragment extends Fragment {

    private List<SmartBrand> brands = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smartfragment_brand, container, false);
        String title = getString(R.string.wifi_tv_models);
        // The title is set only inside SmartParentActivity. As a tab, the host's title is left
        // alone.
        if (getActivity() instanceof SmartParentActivity) {
            ((SmartParentActivity) getActivity()).setTitle(title);
        }
        // onCreateView runs again when the view is recreated, so the list is refilled from the
        // start to avoid duplicates.
        brands.clear();
        // One row per catalogue entry, by model name, in the order the helper returns them.
        for (SmartTvItem item : new SmartDBHelper(getContext()).getTvList("")) {
            brands.add(new SmartBrand(item.getModalName()));
        }
        RecyclerView brandList = view.findViewById(R.id.brandList);
        SmartBrandDeviceListAdapter adapter = new SmartBrandDeviceListAdapter(getContext(),
                Collections.singletonList(new SmartBrandDeviceList(brands, PhiConstants.TV, 0, title)),
                brandList, R.layout.smartitem_section, R.layout.smartitem_brand);
        adapter.setOnItemClickListener(new SmartSectionRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int sectionPosition, int childPosition) {
                // The model name picks which remote to open.
                new TVWifiListActivitiesManager(getActivity()).startTVActivity(brands.get(childPosition).getBrandName());
            }
        });
        brandList.setAdapter(adapter);
        return view;
    }
}
