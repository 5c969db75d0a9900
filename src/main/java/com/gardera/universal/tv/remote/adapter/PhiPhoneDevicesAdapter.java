package com.gardera.universal.tv.remote.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardera.universal.tv.remote.R;

import java.util.List;

/**
 * A ListView adapter that shows each string in the list as a TextView inflated from
 * phisimple_list_layout. Each item's id is simply its position.
 */
public class PhiPhoneDevicesAdapter extends BaseAdapter {
    List<String>phoneslist;
    LayoutInflater inflater;
    public PhiPhoneDevicesAdapter(List<String> phoneslist, LayoutInflater inflater) {
        this.phoneslist=phoneslist;
        this.inflater=inflater;
    }

    @Override
    public int getCount() {
        return phoneslist.size();
    }

    @Override
    public Object getItem(int position) {
        return phoneslist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
     // Every call inflates a new view and does not reuse convertView. With a null root, the
     // layout's top-level parameters are not applied, and the cast requires that the layout's root
     // is a TextView.
     TextView text= (TextView) inflater.inflate(R.layout.phisimple_list_layout,null);
     text.setText(phoneslist.get(position));
        return text;
    }
}
