/*
 * The remote screen shows a banner ad and a two-page ViewPager, with two tab labels whose
 * backgrounds mark the selected page. Tapping a tab and swiping the pager both bring the
 * backgrounds and the current page into line. The back key reads a saved rate setting and may show
 * a rate dialog first, which closes the screen when it is dismissed.
 */
package com.gardera.universal.tv.remote.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.adapter.PhiPagerAdapter;
import com.gardera.universal.tv.remote.fragment.PhiRateDialog;
import com.gardera.universal.tv.remote.util.PhiSavedRemote;
import com.universal.remote.ads.AdsManager;
import com.universal.remote.ads.Listeners.IAdsCallBack;

import java.util.Map;

public class PhiRemoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phiactivity_remote_layout);
        getSupportActionBar().hide();
        // Only the banner is used on this screen, so the interstitial callback does nothing.
        AdsManager adsManager = new AdsManager(PhiRemoteActivity.this, getSupportFragmentManager(), new IAdsCallBack() {
            @Override
            public void onAdsComplete() {

            }
        });
        adsManager.loadBanner(findViewById(R.id.adViewContainer));

        final ViewPager viewPager = findViewById(R.id.pager);
        // The page count of 2 matches the two positions that PhiPagerAdapter.getItem handles.
        viewPager.setAdapter(new PhiPagerAdapter(getSupportFragmentManager(), 2));
        TextView firstTab = findViewById(R.id.firstTab);
        TextView secondTab = findViewById(R.id.secondTab);
        // A tab tap sets the backgrounds itself. Changing the page also fires onPageSelected,
        // which applies the same backgrounds again.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTab.setBackgroundResource(R.drawable.phiselected_tab_icon);
                secondTab.setBackgroundResource(R.drawable.phiunselected_tab_icon);
                viewPager.setCurrentItem(0);
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondTab.setBackgroundResource(R.drawable.phiselected_tab_icon);
                firstTab.setBackgroundResource(R.drawable.phiunselected_tab_icon);
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 is treated as the second tab.
                if (position == 0) {
                    firstTab.setBackgroundResource(R.drawable.phiselected_tab_icon);
                    secondTab.setBackgroundResource(R.drawable.phiunselected_tab_icon);
                } else {
                    firstTab.setBackgroundResource(R.drawable.phiunselected_tab_icon);
                    secondTab.setBackgroundResource(R.drawable.phiselected_tab_icon);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // The on-screen back icon calls finish directly, so it skips the rate check in
        // onBackPressed.
        findViewById(R.id.ic_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

    }

    @Override
    public void onBackPressed() {
        Log.e(getClass().getName(), "onBackPressed: ");
        PhiSavedRemote phiSavedRemote = new PhiSavedRemote(getApplicationContext());
        Map<Integer, Integer> cfg = phiSavedRemote.getRateConfig();
        // Only the first entry from the map's iterator is read, and the map must hold at least one
        // entry for next() to succeed.
        Map.Entry<Integer, Integer> rateCfg = cfg.entrySet().iterator().next();
        Log.e(getClass().getName(), rateCfg.getKey() + " onBackPressed: " + rateCfg.getValue());
        // For example, an entry of {1=0} shows the rate dialog, while {1=1} or {0=0} takes the
        // normal back path.
        if (rateCfg.getKey() == 1 && rateCfg.getValue() == 0) {
            Log.e(getClass().getName(), "onBackPressed: if");
            PhiRateDialog dialog = new PhiRateDialog(PhiRemoteActivity.this);
            // Dismissing the dialog finishes the activity, so the user leaves the screen whether
            // or not they rate.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            Log.e(getClass().getName(), "onBackPressed: else");
            super.onBackPressed();
        }
    }
}
