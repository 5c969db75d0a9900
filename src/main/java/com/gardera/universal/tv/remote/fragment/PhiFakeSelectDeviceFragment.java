/*
 * Shows a dialog listing 100 device market names drawn at random from a bundled JSON asset. Once
 * the DeviceName lookup finishes, this device's own market name replaces the first entry. The
 * constructor fills the shared list and notifies the adapter before onCreate builds any views.
 * onCreate binds that adapter to the list view and wires three controls: a button that hides or
 * shows the list, a title that shows the tapped name, and a go button that opens the remote
 * screen. The list, adapter and title are shared between the async callback, the click handlers
 * and initialize.
 */
package com.gardera.universal.tv.remote.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaredrummler.android.device.DeviceName;
import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.activity.PhiRemoteActivity;
import com.gardera.universal.tv.remote.adapter.PhiPhoneDevicesAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhiFakeSelectDeviceFragment extends Dialog {
    TextView phonetitle;
    ImageButton hideList;
    /**
     * Backs the adapter; initialize appends the picked names, and the device lookup later
     * overwrites index 0.
     */
    List<String> list = new ArrayList<>();

    PhiPhoneDevicesAdapter adapter;
    Context mcontext;

    public PhiFakeSelectDeviceFragment(@NonNull Context context) {
        super(context, R.style.PauseDialog);
        mcontext = context;
        // Created before initialize runs, because initialize calls notifyDataSetChanged on it
        // after filling the list.
        adapter = new PhiPhoneDevicesAdapter(list, getLayoutInflater());

        // The callback replaces index 0, so it relies on initialize having already filled the list.
        // It also writes to phonetitle, which is only assigned in onCreate.
        DeviceName.with(mcontext).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                list.set(0, info.marketName);
                phonetitle.setText(list.get(0));
                adapter.notifyDataSetChanged();
            }
        });
        // Asset read or JSON parse failures are only printed, leaving the list with whatever
        // entries were added before the failure, possibly none.
        try {
            initialize();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.phiselect_phone_list_layout);

        ListView listView = findViewById(R.id.phoneList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                phonetitle.setText(list.get(i));
            }
        });

        // Any visibility other than GONE, including INVISIBLE, counts as shown, so a press hides
        // the list.
        hideList = findViewById(R.id.hideList);
        hideList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listView.getVisibility() == View.GONE) {
                    listView.setVisibility(View.VISIBLE);

                } else {
                    listView.setVisibility(View.GONE);
                }
            }
        });
        phonetitle = findViewById(R.id.PhoneTitle);
        findViewById(R.id.btnGo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, so the name shown in the title is not passed to
                // the remote screen.
                Intent intent = new Intent(mcontext, PhiRemoteActivity.class);
                dismiss();
                mcontext.startActivity(intent);
            }
        });
    }

    /**
     * Reads popular_devices.json from assets into one string, parses it as a JSON array, then
     * appends 100 market names picked by random index. Picks are independent, so duplicates are
     * possible. Each picked entry needs manufacturer, market_name, codename and model strings, or
     * getString throws JSONException and the loop stops. An empty array makes nextInt(0) throw
     * IllegalArgumentException.
     */
    public void initialize() throws IOException, JSONException {
        AssetManager assetManager = mcontext.getAssets();
        InputStream inputStream = assetManager.open("popular_devices.json");
        StringBuilder jsonBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Newlines are dropped while joining; JSON needs none between tokens.
                jsonBuilder.append(line);
            }
        }
        String jsonString = jsonBuilder.toString();
        JSONArray jsonArray = new JSONArray(jsonString);
        // Fill the list with 100 randomly picked device names
        for (int i = 0; i < 100; i++) {
            // nextInt(length) yields 0 to length-1, e.g. 0 to 49 for a 50-entry array.
            JSONObject deviceObject = jsonArray.getJSONObject(new Random().nextInt(jsonArray.length()));
            // The DeviceInfo is built from the entry's four fields, but only its marketName is
            // kept.
            DeviceName.DeviceInfo deviceInfo = new DeviceName.DeviceInfo(deviceObject.getString("manufacturer"), deviceObject.getString("market_name"), deviceObject.getString("codename"), deviceObject.getString("model"));

            list.add(deviceInfo.marketName);
        }
        adapter.notifyDataSetChanged();
    }
}
