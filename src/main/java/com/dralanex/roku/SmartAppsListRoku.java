package com.dralanex.roku;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dralanex.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps installed on the Roku (GET /query/apps) and launches the tapped one
 * (POST /launch/&lt;id&gt;).
 */
public class SmartAppsListRoku extends AppCompatActivity {
    /**
     * Parallel to the adapter's names: row i launches appIds.get(i). Both lists are replaced
     * together on the UI thread.
     */
    private final List<String> appIds = new ArrayList<>();
    ArrayAdapter<String> appAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartactivity_apps_list_roku);

        appAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView appListView = findViewById(R.id.appListView);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Launches by the id at the tapped row, which holds only while appIds and the
                // adapter keep the same order.
                request("POST", "launch/" + appIds.get(pos));
            }
        });
        // The list is filled once; if the query fails, the stack trace is printed and the list
        // stays empty.
        request("GET", "query/apps");
    }

    private static String url(String path) {
        return "http://" + SmartMainActivity_Roku.ipAddress + ":" + 8060 + "/" + path;
    }

    /** Sends one request to the Roku off the main thread; the apps query fills the list. */
    private void request(final String method, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
                    // Recorded so the remote can disconnect it; each request overwrites the
                    // previous record.
                    SmartSession.activeConnection = new SmartSession(connection);
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);
                    connection.setRequestMethod(method);
                    // A POST carries an empty body: fixed length 0 sends Content-Length: 0, and
                    // closing the stream sends the request before the reply is read.
                    if (method.equals("POST")) {
                        connection.setDoOutput(true);
                        connection.setFixedLengthStreamingMode(0);
                        connection.getOutputStream().close();
                    }
                    // For an error status this throws, so a failed launch or query ends in the
                    // catch.
                    InputStream in = connection.getInputStream();
                    if (path.equals("query/apps")) {
                        showApps(in);
                    }
                    in.close();
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Reads &lt;apps&gt;&lt;app id="…"&gt;Name&lt;/app&gt;…&lt;/apps&gt; into the list. */
    private void showApps(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        final List<String> ids = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        // Each app start tag adds one id and one name, so both lists keep the same length;
        // nextText leaves the parser on the end tag.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("app")) {
                ids.add(parser.getAttributeValue(null, "id"));
                names.add(parser.nextText());
            }
        }
        // The adapter and appIds are changed only on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appIds.clear();
                appIds.addAll(ids);
                appAdapter.clear();
                appAdapter.addAll(names);
            }
        });
    }
}
