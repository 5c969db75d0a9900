package com.gardera.universal.tv.remote.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gardera.universal.tv.remote.R;
import com.gardera.universal.tv.remote.fragment.PhiRemoteFragment;

/**
 * Hosts the screen named by the "itemId" extra, with the "bundle" extra as its arguments.
 */
public class PhiControlingRemoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phiactivity_controling_remote_layout);
        // Only on first creation, so after recreation the fragment the manager restored is not
        // replaced by a fresh one.
        if (savedInstanceState == null) {
            displaySelectedScreen(getIntent().getIntExtra("itemId", 0), getIntent().getBundleExtra("bundle"));
        }
    }

    /**
     * Any other itemId shows nothing, including the default 0 used when the extra is missing.
     */
    private void displaySelectedScreen(int itemId, Bundle bundle) {
        Fragment fragment = null;
        if (itemId == R.id.fl_remote) {
            fragment = new PhiRemoteFragment();
        }
        if (fragment != null) {
            fragment.setArguments(bundle);
            // The fragment goes into the container whose id is the same value that itemId is
            // compared to.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_remote, fragment).commit();
        }
    }
}
