package com.dralanex.roku;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.universal.remote.ads.AdsManager;
import com.dralanex.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class SmartRemoteActivity_Roku extends AppCompatActivity {
	/**
	 * Overwritten with the URL of every request built here, once per character in sendText, so it
	 * holds only the newest one.
	 */
	String lastRequestUrl;

	/**
	 * These fields are written only by the single sender thread, so they describe whichever
	 * request ran last rather than the one just queued.
	 */
	HttpURLConnection connection = null;
	BufferedReader reader = null;
	InputStream responseStream = null;
	/**
	 * Created on the first response that has data, then appended to by later responses.
	 */
	ByteArrayOutputStream responseBuffer = null;
	/**
	 * Starts at -1 and afterwards keeps the count from the last read of the last request.
	 */
	int bytesRead = -1;
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smartremote_roku_layout);

		// The two null arguments are passed through to AdsManager as they are, and the banner goes
		// into the adViewContainer layout.
		new AdsManager(SmartRemoteActivity_Roku.this, null, null).loadBanner((LinearLayout) findViewById(R.id.adViewContainer));

        TextView title = findViewById(R.id.title);
        // The title comes from the launching intent's "title" extra; if that extra is absent, the
        // view is given null.
        title.setText(this.getIntent().getStringExtra("title"));
        
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmartRemoteActivity_Roku.this.finish();
			}
		});
        
        // Each binding needs its view id to exist in this layout, otherwise findViewById returns
        // null and setting the listener throws.
        bindKeyButton(SmartRemoteKey.POWER_OFF, R.id.power_off_roku);
        bindKeyButton(SmartRemoteKey.INPUTTUNER, R.id.tuner_roku);
        bindKeyButton(SmartRemoteKey.INPUTAV1, R.id.av1_roku);
        bindKeyButton(SmartRemoteKey.INPUTHDMI1, R.id.hdmi1_roku);
        bindKeyButton(SmartRemoteKey.INPUTHDMI2, R.id.hdmi2_roku);
        bindKeyButton(SmartRemoteKey.INPUTHDMI3, R.id.hdmi3_roku);
        bindKeyButton(SmartRemoteKey.INPUTHDMI4, R.id.hdmi4_roku);
        
        bindKeyButton(SmartRemoteKey.BACK, R.id.back_button_roku);
        bindKeyButton(SmartRemoteKey.UP, R.id.up_button_roku);
        bindKeyButton(SmartRemoteKey.HOME, R.id.home_button_roku);
        bindKeyButton(SmartRemoteKey.LEFT, R.id.left_button_roku);
        bindKeyButton(SmartRemoteKey.SELECT, R.id.select_button_roku);
        bindKeyButton(SmartRemoteKey.RIGHT, R.id.right_button_roku);
        bindKeyButton(SmartRemoteKey.INTANT_REPLAY, R.id.instant_replay_button_roku);
        bindKeyButton(SmartRemoteKey.DOWN, R.id.down_button_roku);
        bindKeyButton(SmartRemoteKey.INFO, R.id.info_button_roku);
        bindKeyButton(SmartRemoteKey.REV, R.id.rev_button_roku);
        bindKeyButton(SmartRemoteKey.PLAY, R.id.play_button);
        bindKeyButton(SmartRemoteKey.FWD, R.id.fwd_button_roku);
        bindKeyButton(SmartRemoteKey.VOLUME_UP, R.id.volumeUp_button_roku);
        bindKeyButton(SmartRemoteKey.VOLUME_DOWN, R.id.volumeDowm_button_roku);
        bindKeyButton(SmartRemoteKey.VOLUME_MUTE, R.id.mute);
        bindKeyButton(SmartRemoteKey.CHANNELDOWN, R.id.channelDowm_button_roku);
        bindKeyButton(SmartRemoteKey.CHANNELUP, R.id.channelUp_button_roku);

        findViewById(R.id.appsList_roku).setOnClickListener(new AppsListClickListener());

        // The keyboard button only reveals and focuses the text field; the watcher and editor
        // listener below turn edits into keypresses.
        findViewById(R.id.keyboard_button_roku).setOnClickListener(new KeyboardClickListener());
        TextView keyboardText = findViewById(R.id.keyboard_text_roku);
        keyboardText.addTextChangedListener(new KeyboardTextWatcher());
        keyboardText.setOnEditorActionListener(new BackspaceKeyListener());

    }
    private void sendKey(SmartRemoteKey aKey) {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");
		stringBuilder.append(SmartMainActivity_Roku.ipAddress);
		stringBuilder.append(":");
		stringBuilder.append(8060);
		stringBuilder.append("/");
		stringBuilder.append("keypress/");
		stringBuilder.append(aKey.getCode());
		lastRequestUrl = stringBuilder.toString();
		sendRequest(stringBuilder);
	}

	private void bindKeyButton(final SmartRemoteKey key, int viewId) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendKey(key);
			}
		});
    }
    
    /**
     * Starts free-form speech recognition with request code 0; the result is delivered to
     * onActivityResult.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();

    }

    @Override
    public void onDestroy() {
		// The session connection is shared through a static field, so it is closed here before the
		// activity is torn down.
		if (SmartSession.activeConnection != null) {
			SmartSession.activeConnection.close();
		}
		super.onDestroy();
	}
    
    private void sendText(String text) {
		// The TV takes one literal character per keypress, URL-encoded (a space is Lit_%20).
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			final StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("http://");
			stringBuilder.append(SmartMainActivity_Roku.ipAddress);
			stringBuilder.append(":");
			stringBuilder.append(8060);
			stringBuilder.append("/");
			stringBuilder.append("keypress/");
			// Characters that are not URL-safe are percent-encoded after the literal prefix, so
			// "&" is sent as the LIT_ code followed by %26.
			stringBuilder.append(SmartRemoteKey.LIT_.getCode()+Uri.encode(text.substring(i, text.offsetByCodePoints(i, 1))));
			lastRequestUrl = stringBuilder.toString();
			sendRequest(stringBuilder);
		}
    }
    
    /**
     * Requests go out one at a time, in the order of the presses, on one sender thread (the
     * connection, stream and buffer are instance fields).
     */
    private static final ExecutorService requestSender = Executors.newSingleThreadExecutor();

    /**
     * Queues one POST with an empty body and reads the reply to its end; the content of the reply
     * is not used by this class. An IOException is printed, and the connection is disconnected
     * when it is not null.
     */
    private void sendRequest(StringBuilder aBuilder) {
		requestSender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(aBuilder.toString());
					String protocolName = url.getProtocol();
					if (protocolName.equalsIgnoreCase("http")) {
						connection = (HttpURLConnection) url.openConnection();
					} else {
						// HTTPS is opened but not used; the request then fails and is ignored
						HttpsURLConnection secureConnection = (HttpsURLConnection) url.openConnection();
						connection = null;
					}
					connection.setRequestProperty("User-Agent", "Roku");
					// Because there is one sender thread, a TV that does not answer delays each
					// later press by up to these six seconds.
					connection.setConnectTimeout(6000);
					connection.setReadTimeout(6000);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);

					byte[] body = "".getBytes(StandardCharsets.UTF_8);
					// A fixed length of zero sends a Content-Length header instead of chunked
					// encoding.
					connection.setFixedLengthStreamingMode(body.length);
					connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					connection.connect();
					OutputStream os = connection.getOutputStream();
					os.write(body);
					if (os != null) {
						os.close();
					}
					// The reply is read fully before disconnecting, and the loop ends when read
					// returns -1.
					responseStream = connection.getInputStream();
					byte[] bTemp = new byte[4096];

					for (; ((bytesRead = responseStream.read(bTemp)) > 0); ) {
						if (responseBuffer == null) {
							responseBuffer = new ByteArrayOutputStream();
						}
						responseBuffer.write(bTemp, 0, bytesRead);
					}
					responseStream.close();
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (connection != null) {
						connection.disconnect();
					}
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				} catch (Throwable th) {
					// other failures are ignored
				}

			}
		});
    }
    
    private void sendBackspace() {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://");
		stringBuilder.append(SmartMainActivity_Roku.ipAddress);
		stringBuilder.append(":");
		stringBuilder.append(8060);
		stringBuilder.append("/");
		stringBuilder.append("keypress/");
		stringBuilder.append(SmartRemoteKey.BACKSPACE.getCode());
		lastRequestUrl = stringBuilder.toString();
		sendRequest(stringBuilder);    	
    }
    
    /**
     * Mirrors the text the TV is assumed to hold, so each change can be sent as a difference from
     * it.
     */
    private String lastText = "";
    
    class KeyboardTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String currentText = s.toString();
			
			// Positive when text grew and negative when it shrank; for example "ab" to "abcde"
			// gives 3.
			int textDiff = currentText.length() - lastText.length();
			
			// Clearing "abc" sends three backspaces.
			if (currentText.equals("")) {
				//Number of backspaces equals the last text length
				int backspaceCount = lastText.length() - currentText.length();
				for (int i = 0; i < backspaceCount; i++) {
					sendBackspace();
				}
				
				lastText = currentText;
			} else if (textDiff > 1) {//More than one character was added
				// Backspaces over lastText after the part both texts begin with, then sends the
				// rest, so "ab" followed by "abcd" sends "cd" and "teh" followed by "the end" sends
				// two backspaces and "he end".
				int common = 0;
				// currentText is at least two characters longer than lastText here, so
				// charAt(common) stays in bounds.
				while (common < lastText.length() && lastText.charAt(common) == currentText.charAt(common)) {
					common++;
				}
				for (int i = common; i < lastText.length(); i++) {
					sendBackspace();
				}
				String suggestion = currentText.substring(common);
				lastText = currentText;
				sendText(suggestion);
			} else {
				// Reached for a growth of one, no change in length, or any shrink. "ab" to "abc"
				// sends "c", and a same-length edit such as "ab" to "ac" sends only the last
				// character, "c".
				String keyChar = null;//The char used
				if (currentText.length() > 0) {
					keyChar = currentText.substring(currentText.length() - 1);
				}
				// A shrink sends one backspace per character that went away.
				if (lastText.length() > currentText.length()) {//Backspace was used
					keyChar = "BACKSPACE";
				}
				
				lastText = currentText;
				
				if (keyChar != null) {
					if (keyChar.equals("BACKSPACE")) {
						// The loop runs -textDiff times, so "abcd" to "ab" gives textDiff -2 and
						// sends two backspaces.
						for (int i = textDiff; i < 0; i++) {
							sendBackspace();
						}
					} else {
						sendText(keyChar);
					}
				}
			}
		}

    }
    /**
     * Only a key-down DEL event that arrives with the Done action sends a backspace and consumes
     * the event; any other action returns false so default handling goes on.
     */
    class BackspaceKeyListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE && event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				sendBackspace();
				return true;
			}
			return false;
		}
    }
    
    class AppsListClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The application context is used to start the apps list screen.
			Intent appsListIntent = new Intent(getApplicationContext(), SmartAppsListRoku.class);
			startActivity(appsListIntent);
		}
    	
    }
    
    class VoiceSearchClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            // Opens the speech recognizer through startVoiceInput.
            startVoiceInput();
		}
    }

	class KeyboardClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// busy becomes true here and returns to false in onPostExecute on the UI thread, once
			// the task's empty background step finishes.
			busy = true;
			new ResetBusyTask(SmartRemoteActivity_Roku.this).execute();
			View keyboardText = findViewById(R.id.keyboard_text_roku);
			keyboardText.setVisibility(View.VISIBLE);
			keyboardText.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(keyboardText, InputMethodManager.SHOW_IMPLICIT);
		}

    }
    private boolean busy = false;
    /**
     * The constructor ignores its argument, and doInBackground returns null at once, so the task's
     * only effect is clearing busy.
     */
    private class ResetBusyTask extends AsyncTask<Void, Void, String> {

        public ResetBusyTask(SmartRemoteActivity_Roku a) {

        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String xml) {
            busy = false;
        }

    }
}
