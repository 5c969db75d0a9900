/*
 * Hosts fragments in one container. It starts with the brand fragment and passes it two intent
 * flags as arguments. Back from the brand fragment closes the activity. Back from any later
 * fragment pops the back stack.
 */
package com.dralanex.dralanex.wifiremote;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dralanex.R;

public class SmartParentActivity extends AppCompatActivity {
    Fragment currentFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartactivity_parent);

        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SmartSmartRemoteBrandFragment brandListFragment = new SmartSmartRemoteBrandFragment();
        Bundle args=new Bundle();
        // The defaults apply when an extra is missing: isFromMain is false and isAdmob is true.
        args.putBoolean("isFromMain",getIntent().getBooleanExtra("isFromMain",false));
        args.putBoolean("isAdmob",getIntent().getBooleanExtra("isAdmob",true));

        brandListFragment.setArguments(args);
        setFragment(brandListFragment);
    }

    public void setTitle(String title) {
        TextView textView = findViewById(R.id.title);
        textView.setText(title);
    }

    public void setFragment(Fragment fragment) {
        this.currentFragment=fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // Even the first fragment goes on the back stack. That is why onBackPressed finishes on
        // the brand fragment instead of popping to an empty container.
        transaction.addToBackStack(null);
        // Does not throw if state is already saved, but the change may be lost when the activity
        // is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Read again from the fragment manager, because pops can leave the field stale.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Exact class compare, so a subclass of the brand fragment would pop instead of finishing.
        if(currentFragment.getClass()== SmartSmartRemoteBrandFragment.class){
            finish();
        }else {
            super.onBackPressed();
        }
    }
}
