package com.dralanex.roku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dralanex.R;

/**
 * Takes the Roku's IP address from the user and opens the remote for it, with the model name
 * ("title") it was started with.
 */
public class SmartMainActivity_Roku extends AppCompatActivity {
    /** The Roku's IPv4 address, without scheme or port; every request of the remote goes to it. */
    public static String ipAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartmain_roku_layout);

        final String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title)).setText(title);
        final EditText address = findViewById(R.id.ip_address_roku);

        findViewById(R.id.connect_roku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only blank input is refused; any other text becomes ipAddress as typed, without
                // further checks.
                String typed = address.getText().toString().trim();
                if (typed.isEmpty()) {
                    Toast.makeText(SmartMainActivity_Roku.this, R.string.roku_enter_address, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the remote starts, because the remote and its apps list read it
                // statically.
                ipAddress = typed;
                Intent intent = new Intent(SmartMainActivity_Roku.this, SmartRemoteActivity_Roku.class);
                // Passed on so the remote shows the same model name.
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });
    }
}
