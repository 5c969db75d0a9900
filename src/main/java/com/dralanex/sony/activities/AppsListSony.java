package com.dralanex.sony.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.connectsdk.core.AppInfo;
import com.dralanex.R;
import com.dralanex.dralanex.wifiremote.gallery.SmartAppAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * The Sony TV's apps, listed and launched through the TV's own HTTP control (/sony/appControl)
 * with the cookie that RemoteActivity_Sony registered.
 */
public class AppsListSony extends Activity {
    private SmartAppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartactivity_apps_list);
        adapter = new SmartAppAdapter(this, R.layout.smartapp_item);
        ListView list = findViewById(R.id.appListView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The app's id holds its uri, which setActiveApp takes to launch it.
                final String uri = adapter.getItem(position).getId();
                // The network call runs off the main thread; the launch's outcome is not shown to
                // the user.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        appControl("setActiveApp", new JSONArray().put(new JSONObject(Collections.singletonMap("uri", uri))));
                    }
                }).start();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply looks like {"result":[[{"uri":…,"title":…},…]]}; the apps are the
                // first element of result.
                JSONObject reply = appControl("getApplicationList", new JSONArray());
                final JSONArray apps = reply == null ? null : reply.optJSONArray("result");
                // On any failure the list just stays empty.
                if (apps == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONArray list = apps.optJSONArray(0);
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject app = list.optJSONObject(i);
                            adapter.add(new AppInfo(app.optString("uri"), app.optString("title")));
                        }
                        // Rows are added one by one; updateList redraws once at the end.
                        adapter.updateList();
                    }
                });
            }
        }).start();
    }

    /** One JSON-RPC call to the TV's appControl service; null when it fails. Blocking. */
    private static JSONObject appControl(String method, JSONArray params) {
        try {
            // JSON-RPC body, e.g.
            // {"id":60,"method":"getApplicationList","version":"1.0","params":[]}.
            String body = new JSONObject().put("id", 60).put("method", method).put("version", "1.0")
                    .put("params", params).toString();
            // deviceAddress is used as host, with an optional port, and without a scheme.
            HttpURLConnection conn = (HttpURLConnection) new URL(String.format("http://%s%s",
                    RemoteActivity_Sony.deviceAddress, "/sony/appControl")).openConnection();
            conn.setRequestMethod("POST");
            // Only the read timeout is set; connecting uses the platform default.
            conn.setReadTimeout(7000);
            conn.setDoOutput(true);
            conn.addRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Cookie", RemoteActivity_Sony.cookie);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Checked before getInputStream, which would throw for an error status; any status
            // other than 200 gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            conn.disconnect();
            // Decoded only once every byte is collected, so a multibyte character split across
            // reads stays whole.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            // Network, status and JSON failures all end here, logged under the method name.
            Log.e("AppsListSony", method, e);
            return null;
        }
    }
}
