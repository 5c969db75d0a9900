/*
 * Shows IR remote layouts for a TV in a ViewPager that the user can page through and save, with
 * the remotes chosen by ids passed in the fragment arguments. onCreateView reads the arguments and
 * builds a header title. When the device and brand ids are both non-zero and the device is the TV
 * type, it calls showTvRemote, which loads the matching remotes through the database helper and
 * wires the paging buttons. In test mode a shared static counter view shows the current page
 * number, and in saved mode the bottom bar is hidden. initSavedRemoteAdapter separately groups
 * saved remotes by area name into section lists.
 */
package com.gardera.universal.tv.remote.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.ConsumerIrManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.adapter.PhiRemotePagerAdapter;
import com.gardera.universal.tv.remote.configs.PhiConstants;
import com.gardera.universal.tv.remote.model.PhiSavedRemoteSectionList;
import com.gardera.universal.tv.remote.model.PhiTvRemote;
import com.gardera.universal.tv.remote.util.PhiSavedRemote;
import com.gardera.universal.tv.remote.util.PhiUtil;
import com.universal.remote.ads.AdsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PhiRemoteFragment extends Fragment {

    /**
     * Fetched from the hosting activity in onCreateView and read by the test-mode dialog to check
     * for an IR emitter. getSystemService can return null, and that dialog's NullPointerException
     * catch absorbs the resulting failure.
     */
    private ConsumerIrManager irManager;

    static TextView counterTestRemote;


    /**
     * Created only in the infrared branch of onCreateView. showTvRemote reads its databaseUtil, so
     * showTvRemote must not run before that assignment.
     */
    PhiUtil util;

    /**
     * Argument value. When it equals "saved" (ignoring case), showTvRemote loads by the passed
     * remote id and hides the paging bar; otherwise remote id 0 is used and the test-mode counter
     * and dialog are shown.
     */
    String from;

    RelativeLayout rl_no_infrared;
    LinearLayout ll_previous, ll_next, ll_green;
    ImageView iv_error;
    TextView tv_error;


    ViewPager vp_remotes;
    RelativeLayout rl_bottom, rl_main;

    /**
     * Rebuilt on each initSavedRemoteAdapter call, with one entry per run of equal area names in
     * the query's order.
     */
    List<PhiSavedRemoteSectionList> savedRemoteSectionLists;


    /**
     * Filled from the arguments. Bundle.getInt gives 0 for a missing key, and 0 in either id sends
     * onCreateView to the error panel.
     */
    int device_id, brand_id;
    /**
     * header starts as the add-controller string and is replaced by a capitalized brand and device
     * title when no remote name is passed.
     */
    String remote_id, header, remote_name, device_name, brand_name;

    /**
     * Writes the shared static header view, so it affects whichever fragment instance last
     * inflated it; does nothing before onCreateView has run or after onDestroyView. When isVisible
     * is true the name is overwritten by "Test Remote " plus count, so the name only shows while
     * hidden.
     */
    public static void setHeader(String name, String count, boolean isVisible) {
        if (counterTestRemote != null) {
            counterTestRemote.setText(name);
            if (isVisible) {
                counterTestRemote.setText("Test Remote " + count);
                counterTestRemote.setVisibility(View.VISIBLE);
            } else {
                counterTestRemote.setVisibility(View.GONE);
                counterTestRemote.setText("");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rmtVw = inflater.inflate(R.layout.phifragment_remote_layout, container, false);

        // The banner is requested before the infrared check, so it loads whichever panel ends up
        // visible.
        AdsManager adsManager = new AdsManager(getContext(), getChildFragmentManager(), null);
        adsManager.loadBanner(rmtVw.findViewById(R.id.adViewContainer));

        header = getString(R.string.add_controller);
        rl_main = rmtVw.findViewById(R.id.rl_main);
        rl_no_infrared = rmtVw.findViewById(R.id.rl_no_infrared);
        iv_error = rmtVw.findViewById(R.id.iv_error);
        tv_error = rmtVw.findViewById(R.id.tv_error);
        // Stored in a static field so setHeader can be called without an instance; each new
        // inflation replaces the earlier view, and onDestroyView clears it.
        counterTestRemote = rmtVw.findViewById(R.id.counterTestRemote);

        // requireNonNull throws if the fragment is not attached to an activity at this point.
        irManager = (ConsumerIrManager) Objects.requireNonNull(getActivity()).getSystemService(Context.CONSUMER_IR_SERVICE);


        // The main panel and the error panel are always toggled as a pair, so only one of them
        // shows.
        if (checkIRBlasterInstalled()) {
            rl_main.setVisibility(View.VISIBLE);
            rl_no_infrared.setVisibility(View.GONE);

            util = new PhiUtil(getActivity());

            rl_bottom = rmtVw.findViewById(R.id.rl_bottom);
            ll_next = rmtVw.findViewById(R.id.ll_next);
            ll_previous = rmtVw.findViewById(R.id.ll_previous);
            ll_green = rmtVw.findViewById(R.id.ll_green);

            // Without arguments the ids stay 0, so the else branch below shows the generic error.
            if (getArguments() != null) {
                device_id = getArguments().getInt("device_id");
                brand_id = getArguments().getInt("brand_id");
                from = getArguments().getString("from");
                remote_id = getArguments().getString("remote_id");
                device_name = getArguments().getString("device_name");
                remote_name = getArguments().getString("remote_name");
                brand_name = getArguments().getString("brand_name");

                Log.e(getClass().getName(), device_id + "");
                Log.e(getClass().getName(), brand_id + "");
                Log.e(getClass().getName(), from + "");
                Log.e(getClass().getName(), remote_id + "");
                Log.e(getClass().getName(), device_name + "");
                Log.e(getClass().getName(), remote_name + "");
                Log.e(getClass().getName(), brand_name + "");

                // Example: brand "samsung" and device "tv" give "Samsung Tv " followed by the
                // remote string. A null or empty device_name makes substring throw, and the catch
                // then falls back to the default add-controller header. With isVisible false, each
                // of these calls leaves the counter view hidden and empty.
                if ((remote_name == null || remote_name.isEmpty())) {
                    try {
                        if (brand_name != null && !brand_name.isEmpty()) {
                            String name = brand_name.substring(0, 1).toUpperCase() + brand_name.substring(1);
                            String dvcName = device_name.substring(0, 1).toUpperCase() + device_name.substring(1);
                            header = name + " " + dvcName + " " + getString(R.string.remote);
                            setHeader(header, "", false);
                        }
                    } catch (Exception e) {
                        setHeader(header, "", false);

                        e.printStackTrace();
                    }
                } else {
                    setHeader(remote_name, "", false);
                }

            }


            // Both ids must be non-zero. A device other than the TV type passes this check but
            // never reaches showTvRemote, so the pager gets no adapter.
            if (brand_id != 0 && device_id != 0) {
                vp_remotes = rmtVw.findViewById(R.id.vp_remotes);
                if (device_name != null && !device_name.isEmpty()) {

                    if (device_name.equalsIgnoreCase(PhiConstants.TV))
                        showTvRemote();
                }


            } else {
                rl_main.setVisibility(View.GONE);
                rl_no_infrared.setVisibility(View.VISIBLE);
                iv_error.setImageResource(R.drawable.phiic_warning_icon);
                tv_error.setText(getString(R.string.something_went_wrong));
            }


        } else {
            rl_main.setVisibility(View.GONE);
            rl_no_infrared.setVisibility(View.VISIBLE);
            iv_error.setImageResource(R.drawable.phiic_no_infrared_icon);
            tv_error.setText(getString(R.string.no_infrared));
        }

        irManager = (ConsumerIrManager) getActivity().getSystemService(Context.CONSUMER_IR_SERVICE);

        return rmtVw;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static reference so that setHeader does nothing once this view is gone and
        // the class no longer holds the destroyed view.
        counterTestRemote = null;
    }

    /**
     * Opens the area-picker bottom sheet for the given remote id and device id, passing along this
     * fragment and its fragment manager.
     */
    private void saveRemoteToDB(final String remote_id, final int device_id, final String device_name, final int currentItem) {
        new PhiHouseAreaBottomSheet(getContext(), remote_id, device_id, getFragmentManager(), this, getLayoutInflater()).show();

    }

    private void showTvRemote() {

        List<PhiTvRemote> tvRemotes;

        // Saved mode needs a numeric remote_id, since Integer.parseInt throws on other text.
        // Otherwise 0 is passed as the remote id.
        if ((from != null && !from.isEmpty() && from.equalsIgnoreCase("saved")) && (remote_id != null && !remote_id.isEmpty())) {
            tvRemotes = util.databaseUtil.getTVRemotes(device_id, brand_id, Integer.parseInt(remote_id));
            Log.e(getClass().getName(), "if");
        } else {
            tvRemotes = util.databaseUtil.getTVRemotes(device_id, brand_id, 0);
            Log.e(getClass().getName(), "else");
        }


        // A null or empty result shows the no-remote-found message in the final else instead.
        if (tvRemotes != null && tvRemotes.size() > 0) {
            Log.e(getClass().getName(), tvRemotes.size() + " body");

            // Saved mode hides the bar that holds the previous, next and save buttons.
            if ((from != null && !from.isEmpty() && from.equalsIgnoreCase("saved"))) {
                rl_bottom.setVisibility(View.GONE);
                setHeader(header, "", false);
            } else {
                // The counter starts at page 1 to match the pager's initial item 0.
                String title = tvRemotes.size() + "";
                title = 1 + "";

                setHeader(header, title, true);

                rl_bottom.setVisibility(View.VISIBLE);

                // Shown on every test-mode load. Pressing OK adds a further warning only when the
                // device reports no IR emitter.
                AlertDialog.Builder remoteMessage = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                remoteMessage.setTitle(getString(R.string.attention));
                remoteMessage.setMessage(getString(R.string.remote_message));

                remoteMessage.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (!irManager.hasIrEmitter()) {
                                // no emitter
                                AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
                                alert.setTitle(getString(R.string.alert))
                                        .setMessage(getString(R.string.your_phone_don_t_have_ir) + "\n" + getString(R.string.add_externe_ir_what_is_externe_ir) + "\n" + getString(R.string.use_smart_remote_via_wifi))
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                Log.e(getClass().getName(), getClass().getName());

                                            }
                                        }).show();
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                });

                remoteMessage.show();
            }

            vp_remotes.setAdapter(new PhiRemotePagerAdapter(getActivity(), tvRemotes, getContext()));

            // This effectively-final copy lets the anonymous listeners below capture the list.
            final List<PhiTvRemote> finalTvRemotes = tvRemotes;
            ll_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clamps at the last page: with 5 remotes, next does nothing once the
                        // current item is 4.
                        if (vp_remotes.getCurrentItem() < finalTvRemotes.size() - 1)
                            vp_remotes.setCurrentItem(vp_remotes.getCurrentItem() + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ll_previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clamps at the first page, so previous does nothing on item 0.
                        if (vp_remotes.getCurrentItem() > 0)
                            vp_remotes.setCurrentItem(vp_remotes.getCurrentItem() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            ll_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the remote on the page currently shown, using its id from the same
                    // list the adapter was built from.
                    saveRemoteToDB(finalTvRemotes.get(vp_remotes.getCurrentItem()).getId(), device_id, "tv", vp_remotes.getCurrentItem());


                }
            });

            vp_remotes.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    String title = finalTvRemotes.size() + "";
                    // The counter is 1-based: selecting position 2 shows "Test Remote 3".
                    title = (position + 1) + "";
                    setHeader(header, title, true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } else {
            rl_main.setVisibility(View.GONE);
            rl_no_infrared.setVisibility(View.VISIBLE);
            iv_error.setImageResource(R.drawable.phiic_warning_icon);
            tv_error.setText(getString(R.string.no_remote_found));
        }
    }

    /**
     * Turns rows already ordered by area name into sections, starting a new section whenever the
     * area name changes. Trace with areas A, A, B: row 0 starts the list and records A. Row 1 is a
     * known area and not the last row, so it is appended. Row 2 is new, so the A list of two rows
     * is closed and row 2 starts a B list, which is closed at once because it is last. A single
     * row is closed by the first branch. A failed or empty query leaves an empty section list.
     */
    public void initSavedRemoteAdapter() {
        List<PhiSavedRemote> savedRemotes = null;
        try {
            savedRemotes = new PhiSavedRemote(getContext()).findWithQuery("SELECT * FROM SAVED_REMOTE ORDER BY REMOTE_AREA_NAME ASC", null);
        } catch (Exception e) {
        }
        List<String> differentAreas = new ArrayList<>();

        List<PhiSavedRemote> remotes;
        savedRemoteSectionLists = new ArrayList<>();

        if (savedRemotes != null && savedRemotes.size() > 0) {
            remotes = new ArrayList<>();
            for (int i = 0; i < savedRemotes.size(); i++) {

                if (differentAreas.size() == 0) {
                    remotes.add(savedRemotes.get(i));
                    if (i == savedRemotes.size() - 1) {
                        savedRemoteSectionLists.add(new PhiSavedRemoteSectionList(remotes, savedRemotes.get(i).remoteAreaName));
                        remotes = new ArrayList<>();
                    }
                    differentAreas.add(savedRemotes.get(i).remoteAreaName);
                } else {


                    if (!differentAreas.contains(savedRemotes.get(i).remoteAreaName)) {
                        differentAreas.add(savedRemotes.get(i).remoteAreaName);

                        // The finished section takes its name from the previous row, because the
                        // current row belongs to the new area.
                        savedRemoteSectionLists.add(new PhiSavedRemoteSectionList(remotes, savedRemotes.get(i - 1).remoteAreaName));
                        remotes = new ArrayList<>();
                        remotes.add(savedRemotes.get(i));

                        if (i == savedRemotes.size() - 1) {
                            savedRemoteSectionLists.add(new PhiSavedRemoteSectionList(remotes, savedRemotes.get(i).remoteAreaName));

                        }

                    } else if (i == savedRemotes.size() - 1) {
                        remotes.add(savedRemotes.get(i));
                        savedRemoteSectionLists.add(new PhiSavedRemoteSectionList(remotes, savedRemotes.get(i).remoteAreaName));
                        remotes = new ArrayList<>();
                    } else
                        remotes.add(savedRemotes.get(i));


                }
            }
        }
    }

    /**
     * Returns true unconditionally, so onCreateView always takes the remote-display branch. The
     * error panel is then reached only through the id check or an empty remote list.
     */
    private boolean checkIRBlasterInstalled() {
        return true;
    }
}
