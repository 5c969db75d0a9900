/*
 * Builds one pager page per PhiTvRemote, each a remote-control keypad whose keys send infrared
 * codes through the system ConsumerIrManager. instantiateItem inflates the page, turns each key's
 * hex code string into an IRCommand via hex2ir, and wraps it in a ClickListener. The digit key
 * instead opens a dialog whose keys are wired the same way. ClickListener sends the stored
 * frequency and pattern when the device reports an IR emitter, and shows an error toast when the
 * code could not be parsed or sending throws.
 */
package com.gardera.universal.tv.remote.adapter;

import android.app.Activity;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;

import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.model.PhiTvRemote;
import com.gardera.universal.tv.remote.util.PhiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhiRemotePagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<PhiTvRemote> tvRemotes;
    PhiUtil util;
    /**
     * Looked up once from the activity; it may be null where the service is absent, which onClick
     * checks before each send.
     */
    private ConsumerIrManager irManager;
    /**
     * Read only by the log line in onClick's no-emitter branch.
     */
    Context context;

    public PhiRemotePagerAdapter(Activity activity, List<PhiTvRemote> tvRemotes, Context context) {
        this.activity = activity;
        this.tvRemotes = tvRemotes;
        this.util = new PhiUtil(activity);
        this.irManager = (ConsumerIrManager) activity.getSystemService(Context.CONSUMER_IR_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return tvRemotes.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
        // Inflated with attachToRoot false because the view is added to the container at the end
        // of this method.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.philayout_remote_layout, container, false);
        ImageView power = itemView.findViewById(R.id.iv_power_off);
        ImageView chPlus = itemView.findViewById(R.id.iv_ch_up);
        ImageView chMinus = itemView.findViewById(R.id.iv_ch_down);
        ImageView volPlus = itemView.findViewById(R.id.iv_vol_up);
        ImageView volMinus = itemView.findViewById(R.id.iv_vol_down);
        LinearLayout up = itemView.findViewById(R.id.ll_up);
        LinearLayout down = itemView.findViewById(R.id.ll_down);
        LinearLayout left = itemView.findViewById(R.id.ll_left);
        LinearLayout right = itemView.findViewById(R.id.ll_right);
        LinearLayout digits = itemView.findViewById(R.id.ll_digits);
        LinearLayout exit = itemView.findViewById(R.id.ll_exit);
        LinearLayout mute = itemView.findViewById(R.id.ll_mute);
        LinearLayout tv_av = itemView.findViewById(R.id.ll_tv_av);
        LinearLayout menu = itemView.findViewById(R.id.ll_menu);
        LinearLayout t_info = itemView.findViewById(R.id.ll_info);
        LinearLayout swap = itemView.findViewById(R.id.ll_swap);
        TextView ok = itemView.findViewById(R.id.tv_ok);

        // The digit key has no single code; it opens a dialog whose ten keys each send their own
        // code for this same page's remote.
        digits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDigitDialog(position);
            }
        });
        // Each code is parsed once, when the page is built. A code hex2ir cannot parse becomes a
        // listener holding null, so the failure shows only as a toast on tap.
        power.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getPower())));
        chPlus.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getChplus())));
        chMinus.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getChminus())));
        volPlus.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getVolplus())));
        volPlus.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getVolplus())));
        volMinus.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getVolminus())));
        up.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getUp())));
        down.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getDown())));
        left.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getLeft())));
        right.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getRight())));
        exit.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getExit())));
        mute.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getMute())));
        tv_av.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getTvav())));
        menu.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getMenu())));
        t_info.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getInfo())));
        swap.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getSwap())));
        ok.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getOk())));

        // PagerAdapter requires the page to be added to the container here; the returned view is
        // the key object that isViewFromObject and destroyItem later receive.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key object is the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private void showDigitDialog(final int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View dView = activity.getLayoutInflater().inflate(R.layout.phidialog_remote_digits_layout, null);
        builder.setView(dView);

        TextView one = dView.findViewById(R.id.tv_one);
        TextView two = dView.findViewById(R.id.tv_two);
        TextView three = dView.findViewById(R.id.tv_three);
        TextView four = dView.findViewById(R.id.tv_four);
        TextView five = dView.findViewById(R.id.tv_five);
        TextView six = dView.findViewById(R.id.tv_six);
        TextView seven = dView.findViewById(R.id.tv_seven);
        TextView eight = dView.findViewById(R.id.tv_eight);
        TextView nine = dView.findViewById(R.id.tv_nine);
        TextView zero = dView.findViewById(R.id.tv_zero);

        // Codes are parsed again each time the dialog opens, not reused from instantiateItem.
        one.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getOne())));
        two.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getTwo())));
        three.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getThree())));
        four.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getFour())));
        five.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getFive())));
        six.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getSix())));
        seven.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getSeven())));
        eight.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getEight())));
        nine.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getNine())));
        zero.setOnClickListener(new ClickListener(hex2ir(tvRemotes.get(position).getZero())));

        // A new dialog is built on every tap of the digit key, and sending a digit does not close
        // it.
        builder.create().show();
    }

    private class ClickListener implements View.OnClickListener {
        private final IRCommand cmd;

        ClickListener(IRCommand cmd) {
            this.cmd = cmd;
        }

        @Override
        public void onClick(View v) {
            // Vibration comes first, so every tap gives feedback even when nothing is sent.
            PhiUtil.vibrate(activity.getBaseContext());
            // Any exception thrown by transmit is caught, printed and shown as the same error
            // toast as a null command.
            try {
                // Without a usable emitter the tap is only logged, with no toast, even when the
                // command is null.
                if (irManager != null && irManager.hasIrEmitter()) {
                    if (cmd != null) {
                        Log.d("Remote", "frequency: " + cmd.freq);
                        Log.d("Remote", "pattern: " + Arrays.toString(cmd.pattern));
                        // freq is the carrier in hertz and pattern the alternating on/off
                        // durations in microseconds, as transmit expects.
                        irManager.transmit(cmd.freq, cmd.pattern);
                    } else {
                        util.toast(activity.getString(R.string.something_went_wrong));
                    }
                }else{
                    Log.e("tesst", context.getClass().getName());
                }

            } catch (Exception e) {
                e.printStackTrace();
                util.toast(activity.getString(R.string.something_went_wrong));
            }
        }
    }

    // Parses a space-separated hex code: the 1st word is skipped, the 2nd holds the
    // frequency divisor, the 3rd and 4th are skipped, the rest are burst lengths.
    private IRCommand hex2ir(String irData) {
        // Example "0000 006D 0000 0022 0010 0020": 0x6D is 109, 109 * 0.241246 ≈ 26.2958, and
        // 1000000 / 26.2958 truncates to 38028 Hz. T = 1000000 / 38028 = 26 by integer division,
        // so bursts 0x10 and 0x20 become 416 and 832.
        try {
            String[] pieces = irData.split(" ");

            List<String> strings = new ArrayList<>(Arrays.asList(pieces));
            // Fewer than four words, a null irData or a non-hex word throws and is caught,
            // returning null.
            strings.remove(0);
            int freq = Integer.parseInt(strings.remove(0), 16);
            strings.remove(0);
            strings.remove(0);
            // A divisor word of 0 yields Infinity, which casts to Integer.MAX_VALUE and makes T 0,
            // so every burst becomes 0. A divisor large enough to push freq below 1 makes the next
            // division by zero throw, returning null.
            freq = (int) (1000000 / (freq * 0.241246));
            // T is the length of one carrier cycle in whole microseconds; each burst count is
            // multiplied by it.
            int T = 1000000 / freq;

            int[] pattern = new int[strings.size()];
            for (int i = 0; i < strings.size(); i++) {
                pattern[i] = Integer.parseInt(strings.get(i), 16) * T;
            }
            return new IRCommand(freq, pattern);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Holds one parsed code; it is built only by hex2ir, and ClickListener reads its fields
     * directly.
     */
    private class IRCommand {
        private final int freq;
        private final int[] pattern;

        private IRCommand(int freq, int[] pattern) {
            this.freq = freq;
            this.pattern = pattern;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
