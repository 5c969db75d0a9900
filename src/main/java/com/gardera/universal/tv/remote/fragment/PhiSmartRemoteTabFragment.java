package com.gardera.universal.tv.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dralanex.dralanex.wifiremote.utility.SmartDBHelper;
import com.dralanex.dralanex.wifiremote.utility.SmartTvItem;
import com.gardera.universal.tv.remote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi tab: lists the TV models that have a Wi-Fi remote.
 */
public class PhiSmartRemoteTabFragment extends Fragment {

    ListView lv_smart_tv;
    List<SmartTvItem> tvList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phismart_remote_tab_layout, container, false);
        lv_smart_tv = view.findViewById(R.id.lv_smart_tv);
        tvList = new SmartDBHelper(getContext()).getTvList("");
        List<String> names = new ArrayList<>();
        for (SmartTvItem item : tvList) {
            names.add(item.getModalName());
        }
        lv_smart_tv.setAdapter(new ArrayAdapter<>(getContext(), R.layout.phisimple_list_layout, names));
        return view;
    }
}
