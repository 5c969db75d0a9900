/*
 * Backs a list of folders and files, pairing each name in names with the path at the same index in
 * paths. Tapping a readable folder asks the hosting BrowseGallerySony screen to load it. Tapping a
 * file with a known extension starts a local MediaServer for that file and hands an HTTP URL on
 * the device's Wi-Fi address to the screen's shared MediaPlayer. One of three launch listeners
 * then records the launch session, a SessionHelper result and control objects in this adapter's
 * fields, and on error clears the session state.
 */
package com.dralanex.sony.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.dralanex.sony.R;
import com.dralanex.sony.activities.BrowseGallerySony;
import com.dralanex.dralanex.wifiremote.gallery.MediaServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class FileListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so every constructor call replaces it and all instances inflate rows with whichever
	 * context set it last.
	 */
	private static LayoutInflater inflater;
	ArrayList<String> names;
	ArrayList<String> paths;
	public SessionHelper launchResult;
	int folderIconRes;
	/**
	 * Static, so one server slot is shared by all adapters; each click on a file stops and drops
	 * the previous server before any new launch.
	 */
	public static MediaServer activeStreamer;
	int audioIconRes;
	/**
	 * These flags and launchSession are set by the launch listeners on success and reset together
	 * by clearLaunchSession.
	 */
	boolean imageLaunched = false;
	boolean playbackStarted = false;
	public LaunchSession launchSession;
	private Timer timer;
	private MediaControl mediaControl = null;
	private PlaylistControl playlistControl = null;

	/**
	 * The context must be a BrowseGallerySony because the click handlers cast it back to call
	 * loadFolder.
	 */
	public FileListAdapter(BrowseGallerySony context, ArrayList<String> names,
			ArrayList<String> paths, int iconRes) {
		this.names = names;
		this.paths = paths;
		this.context = context;
		this.folderIconRes = iconRes;

		// Initialize inflater
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// The count comes from names, so paths must hold at least as many entries or getView fails
		// in paths.get.
		return names.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the name or path at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and inView is not reused; only folder rows get an icon
	 * set here.
	 */
	public View getView(final int position, View inView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		File tmpFile = new File(paths.get(position));
		inView = inflater.inflate(R.layout.list_file_item, null);
		holder.nameView = inView.findViewById(R.id.tv_txt);
		holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
		holder.nameView.setHorizontallyScrolling(false);
		holder.nameView.setSingleLine();
		holder.iconView = inView.findViewById(R.id.iv_img);

		holder.nameView.setText(names.get(position));

		// This bind-time check only picks the icon; both branches install the same click logic,
		// which checks the path again when tapped.
		if (tmpFile.isDirectory()) {
			holder.iconView.setImageResource(folderIconRes);
			inView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View inView) {
					File tmpFile = new File(paths.get(position));
					if (tmpFile.isDirectory()) {
						// An unreadable folder shows an alert instead of loading; its OK button
						// does nothing itself, and the dialog closes because alert buttons dismiss
						// by default.
						if (tmpFile.canRead()) {
							((BrowseGallerySony) context)
									.loadFolder(paths.get(position));
						} else {
							new AlertDialog.Builder(context)
									.setIcon(R.drawable.ic_launcher)
									.setTitle(
											"["
													+ tmpFile.getName()
													+ "] folder can't be read!")
									.setPositiveButton("OK",
											new DismissClickListener()).show();
						}
					} else if (tmpFile.isFile()) {
						// The old server stops even when the file's extension matches nothing
						// below, so tapping such a file ends the current stream without starting
						// another.
						if (activeStreamer != null) {
							activeStreamer.stop();
							activeStreamer = null;
						}
						// Matching is case-sensitive on the full path, so "song.MP3" launches
						// nothing; the extensions are mutually exclusive, so at most one of these
						// calls runs per click.
						if (tmpFile.getAbsolutePath().endsWith(".mp3")) {
							playAudio(tmpFile, "audio/mpeg");
						}
						if (tmpFile.getAbsolutePath().endsWith(".m4a")) {
							playAudio(tmpFile, "audio/mp4");
						}
						if (tmpFile.getAbsolutePath().endsWith(".mp4")) {
							playVideo(tmpFile, "video/mp4");
						}
						if (tmpFile.getAbsolutePath().endsWith(".ogv")) {
							playVideo(tmpFile, "video/ogg");
						}
						if (tmpFile.getAbsolutePath().endsWith(".flv")) {
							playVideo(tmpFile, "video/x-flv");
						}
						if (tmpFile.getAbsolutePath().endsWith(".mov")) {
							playVideo(tmpFile, "video/quicktime");
						}
						if (tmpFile.getAbsolutePath().endsWith(".jpeg")
								|| tmpFile.getAbsolutePath().endsWith(".jpg")) {
							displayImage(tmpFile, "image/jpeg");
						}
						if (tmpFile.getAbsolutePath().endsWith(".png")) {
							displayImage(tmpFile, "image/png");
						}
						if (tmpFile.getAbsolutePath().endsWith(".gif")) {
							displayImage(tmpFile, "image/gif");
						}
					}
				}

				// Empty handler; the dismissal itself comes from the alert dialog.
				class DismissClickListener implements
						DialogInterface.OnClickListener {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}
			});
		} else {
			if (tmpFile.getName().endsWith(".mp4")) {
		

			} else if (tmpFile.getName().endsWith(".mp3")) {
				audioIconRes = R.drawable.ic_action_audio;

			}

			else {
		
			}

			final String intentUri = "file:///" + paths.get(position);

			// Same handling as the folder branch, so a file row whose path has since become a
			// folder still opens it.
			inView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View inView) {
					File tmpFile = new File(paths.get(position));
					if (tmpFile.isDirectory()) {
						if (tmpFile.canRead()) {
							((BrowseGallerySony) context)
									.loadFolder(paths.get(position));
						} else {
							new AlertDialog.Builder(context)
									.setIcon(R.drawable.ic_launcher)
									.setTitle(
											"["
													+ tmpFile.getName()
													+ "] folder can't be read!")
									.setPositiveButton("OK",
											new DismissClickListener()).show();
						}
					} else if (tmpFile.isFile()) {
						if (activeStreamer != null) {
							activeStreamer.stop();
							activeStreamer = null;
						}
						if (tmpFile.getAbsolutePath().endsWith(".mp3")) {
							playAudio(tmpFile, "audio/mpeg");
						}
						if (tmpFile.getAbsolutePath().endsWith(".m4a")) {
							playAudio(tmpFile, "audio/mp4");
						}
						if (tmpFile.getAbsolutePath().endsWith(".mp4")) {
							playVideo(tmpFile, "video/mp4");
						}
						if (tmpFile.getAbsolutePath().endsWith(".ogv")) {
							playVideo(tmpFile, "video/ogg");
						}
						if (tmpFile.getAbsolutePath().endsWith(".flv")) {
							playVideo(tmpFile, "video/x-flv");
						}
						if (tmpFile.getAbsolutePath().endsWith(".mov")) {
							playVideo(tmpFile, "video/quicktime");
						}
						if (tmpFile.getAbsolutePath().endsWith(".jpeg")
								|| tmpFile.getAbsolutePath().endsWith(".jpg")) {
							displayImage(tmpFile, "image/jpeg");
						}
						if (tmpFile.getAbsolutePath().endsWith(".png")) {
							displayImage(tmpFile, "image/png");
						}
						if (tmpFile.getAbsolutePath().endsWith(".gif")) {
							displayImage(tmpFile, "image/gif");
						}
					}
				}

				class DismissClickListener implements
						DialogInterface.OnClickListener {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}
			});

		}
		return inView;
	}

	public class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}

	/**
	 * Starts the server before sending the URL, so the file is being served when the player
	 * requests it.
	 */
	private void playAudio(File tmpFile, String audioType) {

		String title = tmpFile.getName();

		activeStreamer = new MediaServer(audioType, tmpFile.getAbsolutePath());
		activeStreamer.start();
		
		String url = "http://" + getLocalIpAddress() + ":8088" + Uri.encode(tmpFile.getAbsolutePath(), "/");
		Log.d("urlmedia", url);
		Log.d("urlmedia", audioType);
		
		// The result arrives asynchronously on AudioLaunchListener, not as a return value.
		BrowseGallerySony.getMediaPlayer().playMedia(new MediaInfo.Builder(url, audioType).setTitle(title).build(), true,
				new AudioLaunchListener());
		
		}
	
	class AudioLaunchListener implements MediaPlayer.LaunchListener {
		@Override
		public void onError(ServiceCommandError error) {
			Log.d("LG", "Error playing audio", error);
			// Does nothing when no session was stored yet, so a failed first launch leaves the
			// flags unchanged.
			clearLaunchSession();
		}
		@Override
		public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
			Log.d("Sony", "Started playing audio");
			launchSession = mediaLaunchObject.launchSession;
			launchResult = new SessionHelper(true, 200, "AudioLaunched");
			mediaControl = mediaLaunchObject.mediaControl;
			playlistControl = mediaLaunchObject.playlistControl;
			cancelTimer();
			playbackStarted = true;

		}
	}

	/**
	 * Resets only when a session exists, cancelling any timer and both flags along with it.
	 */
	private void clearLaunchSession() {
		if (launchSession != null) {
			launchSession = null;
			cancelTimer();
			imageLaunched = false;
			playbackStarted = false;

		}
	}

	private void playVideo(File tmpFile, String videoType) {

		String title = tmpFile.getName();

		// Overwrites activeStreamer without stopping it; the click handler has already stopped and
		// cleared the previous one.
		activeStreamer = new MediaServer(videoType, tmpFile.getAbsolutePath());
		activeStreamer.start();
		
		String url = "http://" + getLocalIpAddress() + ":8088" + Uri.encode(tmpFile.getAbsolutePath(), "/");
		Log.d("Httpd", tmpFile.getAbsolutePath());
		
		BrowseGallerySony.getMediaPlayer().playMedia(new MediaInfo.Builder(url, videoType).setTitle(title).build(), true,
				new VideoLaunchListener());
		
		}
	
	class VideoLaunchListener implements MediaPlayer.LaunchListener {
		@Override
		public void onError(ServiceCommandError error) {
			Log.e("Error", "Error playing video", error);
			clearLaunchSession();
		}
		@Override
		public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
			launchSession = mediaLaunchObject.launchSession;
			launchResult = new SessionHelper(true, 200, "VideoLaunched");
			mediaControl = mediaLaunchObject.mediaControl;
			playlistControl = mediaLaunchObject.playlistControl;
			cancelTimer();
			playbackStarted = true;
		}
	}
	/**
	 * Nulls the field after cancelling, so repeated calls are harmless.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Same serving and URL scheme as audio and video, but sent through displayImage with
	 * ImageLaunchListener.
	 */
	private void displayImage(File tmpFile, String imageType) {
		
		String title = tmpFile.getName();

		activeStreamer = new MediaServer(imageType, tmpFile.getAbsolutePath());
		activeStreamer.start();

		String ip = getLocalIpAddress();
		String path = tmpFile.getAbsolutePath();

		BrowseGallerySony.getMediaPlayer().displayImage(new MediaInfo.Builder("http://"+ip+":8088"+Uri.encode(path, "/"), imageType).setTitle(title).build(), new ImageLaunchListener());

	}

	class ImageLaunchListener implements MediaPlayer.LaunchListener {
		@Override
		public void onError(ServiceCommandError error) {
			Log.e("Error", "Error displaying Image", error);
			clearLaunchSession();
		}
		@Override
		public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
			// Unlike audio and video, image success leaves mediaControl and playlistControl
			// holding values from any earlier launch.
			launchSession = mediaLaunchObject.launchSession;
			launchResult = new SessionHelper(true, 200, "ImageLaunched");
			cancelTimer();
			imageLaunched = true;

		}
	}

	public String getLocalIpAddress() {
		WifiManager wifiMgr = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		int ip = wifiInfo.getIpAddress();
		// Each shift is masked to one byte, so sign extension from >> 24 is dropped; e.g.
		// 0x0501A8C0 gives 192.168.1.5.
		return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
				(ip >> 16 & 0xff), (ip >> 24 & 0xff));
	}

}
