/*
 * The home screen builds its layout, wires four buttons to itself, fills a three-column grid from
 * the Firebase "apps" node, starts OneSignal notifications, shows a welcome dialog and copies a
 * bundled database asset into the app's databases folder on a background thread. Clicks on the
 * other-apps and share buttons store the clicked view id in `id` and request an interstitial
 * through AdsManager. When AdsManager later calls onAdsComplete, that stored id decides whether
 * the publisher's market page opens or a share chooser appears. So `id` is the state that links
 * the two callbacks, and it must be set before the ad is requested.
 */
package com.gardera.universal.tv.remote.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jaredrummler.android.device.DeviceName;
import com.onesignal.OneSignal;
import com.gardera.universal.tv.remote.PhiAppItem;
import com.gardera.universal.tv.remote.PhiConst;
import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.adapter.PhiOtherApps;
import com.gardera.universal.tv.remote.fragment.PhiFakeSelectDeviceFragment;
import com.gardera.universal.tv.remote.fragment.PhiRateDialog;
import com.gardera.universal.tv.remote.fragment.PhiWelcomeFragment;
import com.universal.remote.ads.AdsManager;
import com.universal.remote.ads.Listeners.IAdsCallBack;
import com.universal.remote.protection.Initialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

public class PhiHomeActivity extends AppCompatActivity implements View.OnClickListener, IAdsCallBack {


    /**
     * The same list instance is handed to every new PhiOtherApps adapter, and it is cleared and
     * refilled on each Firebase update.
     */
    List<PhiAppItem> appslist = new ArrayList<>();

    RecyclerView otherApps;
    PhiOtherApps otherAppsAdapter;
    AdsManager adsManager;
    /**
     * Holds the id of the last clicked view. onClick sets it and onAdsComplete reads it; the
     * starting value 0 matches no case there.
     */
    int id = 0;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phiactivity_home_layout);
        // This activity is passed as the IAdsCallBack, so onAdsComplete below runs when an ad flow
        // finishes.
        adsManager=new AdsManager(PhiHomeActivity.this,getSupportFragmentManager(),PhiHomeActivity.this);
        ((TextView) findViewById(R.id.rmtFor)).setText(getString(R.string.remote_for) + " " + getString(R.string.remote_name));
        // Loads the SQLCipher native libraries, which must be in place before any SQLCipher
        // database is opened.
        SQLiteDatabase.loadLibs(PhiHomeActivity.this);
        init();
        otherApps = findViewById(R.id.otherApps);
        // This registers a Firebase listener. It needs otherApps, so it must come after the
        // findViewById above.
        loadOtherApps();
        DeviceName.with(PhiHomeActivity.this).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo info, Exception error) {

            }
        });

        // Notifications that arrive while the app is in the foreground are shown as system
        // notifications, and the device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // A failure while building or showing the welcome dialog is only printed, so the rest of
        // onCreate still runs.
        try {
            PhiWelcomeFragment frag = new PhiWelcomeFragment(PhiHomeActivity.this);
            frag.setFragmentManager(getSupportFragmentManager());
            frag.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Initialize.initializeApp(this);

        // Copy the bundled database from assets on first launch
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The copy is skipped whenever the file already exists. The copy goes to a
                    // ".part" file that is renamed only once complete, so a copy that fails or is
                    // killed partway never leaves a partial file under the real name.
                    File dbFile = getDatabasePath("PhilipData.mp4");
                    if (!dbFile.exists()) {
                        File partFile = new File(dbFile.getPath() + ".part");
                        // If a ".part" file is left over from a killed run, FileOutputStream
                        // truncates it, so the copy always starts from empty.
                        partFile.createNewFile();
                        try (InputStream mInputStream = getAssets().open(
                                "databases/PhilipData.mp4");
                             OutputStream mOutputStream = new FileOutputStream(partFile)) {
                            // Copies in 8192-byte chunks until read returns 0 or -1. Only mLength
                            // bytes are written each time because the last read can be short; for
                            // example, a 20000-byte asset goes out as 8192, 8192 and then 3616
                            // bytes.
                            int mBufferSize = 8192;
                            byte[] mBuffer = new byte[mBufferSize];
                            int mLength;
                            while ((mLength = mInputStream.read(mBuffer, 0, mBufferSize)) > 0) {
                                mOutputStream.write(mBuffer, 0, mLength);
                            }
                        }
                        // This runs after try-with-resources has closed both streams, so the bytes
                        // are flushed before the rename.
                        partFile.renameTo(dbFile);
                    }
                } catch (IOException mIOException) {
                    // The target file still does not exist after a failed copy, so the next launch
                    // tries the copy again.
                    mIOException.printStackTrace();
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Registers this activity as the click handler for the four home buttons; onClick tells them
     * apart by view id.
     */
    void init() {
        findViewById(R.id.ic_rate).setOnClickListener(PhiHomeActivity.this);
        findViewById(R.id.ic_otherApp).setOnClickListener(PhiHomeActivity.this);
        findViewById(R.id.ic_shareApp).setOnClickListener(PhiHomeActivity.this);
        findViewById(R.id.startBtn).setOnClickListener(PhiHomeActivity.this);
    }

    private void loadOtherApps() {
        // Sets up the default Firebase app before getInstance is called, since getInstance needs
        // it to exist.
        FirebaseApp.initializeApp(PhiHomeActivity.this);
        FirebaseDatabase mDatab = FirebaseDatabase.getInstance();

        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();

        // This is a persistent listener, so onDataChange fires again on every remote change. Each
        // call refills appslist with all children.
        mRef.child("apps").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Logs whether the "apps" node has any children at all.
                Log.e("sdsds", String.valueOf(dataSnapshot.getChildren().iterator().hasNext()));
                appslist.clear();
                for (DataSnapshot appSnapshot : dataSnapshot.getChildren()) {
                    PhiAppItem item = new PhiAppItem();


                    // Each child is read for its "icon", "name" and "url" values, converted to
                    // strings.
                    item.icon = appSnapshot.child("icon").getValue().toString();
                    item.name = appSnapshot.child("name").getValue().toString();
                    item.url = appSnapshot.child("url").getValue().toString();
                    appslist.add(item);


                }
                // A new layout manager and a new adapter are built on every update. The grid has 3
                // columns, so for example 7 apps fill rows of 3, 3 and 1.
                otherApps.setHasFixedSize(true);

                otherApps.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
                otherAppsAdapter = new PhiOtherApps(PhiHomeActivity.this, appslist, getPackageManager());
                otherApps.setAdapter(otherAppsAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The id is stored before any ad is requested, so onAdsComplete can tell which button
        // started the ad flow.
        id=v.getId();
        switch (v.getId()) {
            case R.id.ic_rate:
                PhiRateDialog dialog = new PhiRateDialog(PhiHomeActivity.this);
                dialog.show();
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                break;
            case R.id.ic_otherApp:
                // Nothing opens here. The market page opens only when the ad flow calls back into
                // onAdsComplete.
                adsManager.loadInter();
                break;
            case R.id.ic_shareApp:
                adsManager.loadInter();
                break;
            case R.id.startBtn:
                PhiFakeSelectDeviceFragment fragment = new PhiFakeSelectDeviceFragment(this);
                // Makes the dialog window background transparent so only the dialog's own layout
                // shows. requireNonNull throws at once if the dialog has no window.
                Objects.requireNonNull(fragment.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                fragment.show();
                break;
        }
    }

    @Override
    public void onAdsComplete() {
        // Runs the action for the last clicked button. The rate and start ids, and the starting
        // value 0, match no case, so nothing happens for them.
        switch (id) {
            case R.id.ic_otherApp: {
                PhiConst.go2DevMarket(PhiHomeActivity.this, getString(R.string.PunlisherName));
            }
            break;
            case R.id.ic_shareApp: {
                final Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The share_message format string receives two values: the app name and a store
                // link built from this package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.share_message), getResources().getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                shareIntent.setType("text/plain");
                PhiHomeActivity.this.startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
            break;
        }
    }
}
