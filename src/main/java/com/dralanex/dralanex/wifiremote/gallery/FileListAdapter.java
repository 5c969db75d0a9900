/*
 * Lists a directory's entries as rows. Tapping a row either opens the folder through the hosting
 * SmartBrowseGallery, or serves the file over HTTP from this device and asks the connected TV's
 * media player to play or show it. Each file tap stops the MediaServer held in the static
 * currentServer, if there is one, and starts a new one for the chosen file. It then builds a URL
 * from the phone's Wi-Fi address, the fixed port 8088 and the encoded absolute path, and passes it
 * to playMedia or displayImage. Launch listeners store the returned session and controls on
 * success and call stopPlayback on failure. names and paths are parallel lists indexed by row
 * position.
 */
package com.dralanex.dralanex.wifiremote.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralanex.R;
import com.dralanex.dralanex.wifiremote.SmartBrowseGallery;
import com.dralanex.dralanex.wifiremote.WifiTv;
import com.dralanex.dralanex.wifiremote.gallery.MediaServer;
import com.dralanex.sony.browse.SessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public class FileListAdapter extends BaseAdapter {
    /**
     * Static, so one server is shared by every adapter instance and outlives any single adapter;
     * both click handlers stop it and set it to null before starting the next one.
     */
    public static MediaServer currentServer = null;
    /**
     * Static but reassigned by each constructor call, so all adapters use the inflater of the most
     * recently created one.
     */
    private static LayoutInflater inflater;
    private Context context;
    public LaunchSession launchSession;
    int folderIconRes;
    /**
     * Set true only by ImageLaunchListener.onSuccess and reset by stopPlayback.
     */
    boolean imageLaunched = false;
    boolean mediaLaunched = false;
    int iconResource;
    private MediaControl mediaControl = null;
    public SessionHelper launchStatus;
    /**
     * getCount sizes the list from names while getView reads paths at the same position, so paths
     * must hold at least as many entries as names.
     */
    ArrayList<String> names;
    ArrayList<String> paths;
    private PlaylistControl playlistControl = null;
    /**
     * Only ever cancelled and cleared here; cancelTimer is a no-op while it is null.
     */
    private Timer timer;

    public class ViewHolder { 
        ImageView iconView;
        TextView titleView; 
       
    } 
    
    /**
     * The context is typed as SmartBrowseGallery because the click handlers cast it back to call
     * showDirectory.
     */
    public FileListAdapter(final SmartBrowseGallery context, ArrayList<String> names, ArrayList<String> paths, int iconRes) {
        this.names = names;
        this.paths = paths;
        this.context = context;
        this.folderIconRes = iconRes;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * The server is created and started before the URL is handed to the TV, so the file can be
     * served once the player requests it.
     */
    private void playAudio(File f, String type) {
    	 
    	String fileTitle = f.getName();
        
    	currentServer = new MediaServer(type, f.getAbsolutePath());
    	currentServer.start();
    	
    	String localIP = getLocalIp();
    	
    	String urlmedia = "http://" + localIP + ":8088" + Uri.encode(f.getAbsolutePath(), "/");

    	
        MediaInfo mediaInfo = new MediaInfo.Builder(urlmedia, type)
                .setTitle(fileTitle)
                .build();
        Log.d("urlmedia", urlmedia);
        Log.d("urlmedia", type);
        
        WifiTv.getMediaPlayer().playMedia(mediaInfo, true, new AudioLaunchListener());
     
    
    
    }
    
    /**
     * Acts only when a launch has succeeded; an error before any success leaves the flags and
     * timer unchanged. It drops the local session reference and sends nothing to the TV.
     */
    private void stopPlayback() {
        if (launchSession != null) {
            launchSession = null;

            cancelTimer();

            imageLaunched = false;
            mediaLaunched = false;
        }
    }
    
    /**
     * Same server and URL steps as playAudio, but the TV is asked to display a still image, and
     * the result goes to ImageLaunchListener.
     */
    private void showImage(File f, String type) {
    	
    	String fileTitle = f.getName();
                
    	currentServer = new MediaServer(type,  f.getAbsolutePath());
    	currentServer.start();
    	
    	String localIP = getLocalIp();
    	
    	String urlmedia = "http://" + localIP + ":8088" + Uri.encode(f.getAbsolutePath(), "/");

    	
		MediaInfo mediaInfo = new MediaInfo.Builder(urlmedia, type)
                .setTitle(fileTitle)
                .build();
        
	    WifiTv.getMediaPlayer().displayImage(mediaInfo, new ImageLaunchListener());

    
    }
    
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    
    /**
     * Same flow as playAudio with VideoLaunchListener; the path is logged instead of the URL.
     */
    private void playVideo(File f, String type){

    	String fileTitle = f.getName();
    	
    	currentServer = new MediaServer(type, f.getAbsolutePath());
    	currentServer.start();

    	String urlmedia = "http://" + getLocalIp() + ":8088" + Uri.encode(f.getAbsolutePath(), "/");
    	Log.d("Httpd", f.getAbsolutePath());

        MediaInfo mediaInfo = new MediaInfo.Builder(urlmedia, type)
                .setTitle(fileTitle)
                .build();

    	WifiTv.getMediaPlayer().playMedia(mediaInfo, true, new VideoLaunchListener());
   
    }
    
    public String getLocalIp(){
        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

        int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

        return String.format(
                "%d.%d.%d.%d",
                (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
    }
    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the name or path; callers must look up names or paths
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
       ViewHolder holder = new ViewHolder(); 
       File file = new File(paths.get(position));
       view = inflater.inflate(R.layout.smartdirlist, null);
       holder.titleView = view.findViewById(R.id.textView1);
       holder.titleView.setEllipsize(TextUtils.TruncateAt.END);  
       holder.titleView.setHorizontallyScrolling(false);  
       holder.titleView.setSingleLine();
       holder.iconView = view.findViewById(R.id.imageView1);

        holder.titleView.setText(names.get(position));
        
        // Decided when the row is drawn; the click handler checks the file again at tap time,
        // because the entry may have changed since.
        if (file.isDirectory()) {
        	holder.iconView.setImageResource(folderIconRes);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    File curr = new File(paths.get(position));
                    if (curr.isDirectory()) {
                        // Unreadable folders are not opened; the dialog's OK button only dismisses
                        // it.
                        if (curr.canRead()) {
                            // Get the selected directory's contents
                            ((SmartBrowseGallery) context).showDirectory(paths.get(position));

                        } else {
                        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                          
                            alertDialog.setTitle("[" + curr.getName() + "] folder can't be read!")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                            }).show();

                        }
                    } else if (curr.isFile()) {
                    	
                    	// The previous server is stopped on every file tap, even when the
                    	// extension below matches nothing, so tapping an unsupported file just
                    	// ends the old serving.
                    	if( currentServer != null){
                        	currentServer.stop();
                        	currentServer = null;
                        	         	
                        }

                    	// These are independent ifs, not else-if, but no two of the suffixes can
                    	// match the same path, so at most one play or show call runs. Matching is
                    	// case-sensitive, so for example ".MP4" or ".JPG" starts nothing.
                    	if(curr.getAbsolutePath().endsWith(".mp3")){
                        
                        	 playAudio(curr, "audio/mpeg");
                    	}
                    	if(curr.getAbsolutePath().endsWith(".m4a")){
                            
                       	 playAudio(curr, "audio/mp4");
                    	}
                    	if(curr.getAbsolutePath().endsWith(".mp4")){
                           
                        	 playVideo(curr, "video/mp4");
                    	}
                    	if(curr.getAbsolutePath().endsWith(".ogv")){
                        	 playVideo(curr, "video/ogg");
                    	}
                   
                    	if(curr.getAbsolutePath().endsWith(".flv")){
                    		playVideo(curr, "video/x-flv");
                       	}
                     
                    	if(curr.getAbsolutePath().endsWith(".mov")){
                    		playVideo(curr, "video/quicktime");
                    	}
                    	if(curr.getAbsolutePath().endsWith(".jpeg")){
                    		showImage(curr, "image/jpeg");
                        }

                    	if(curr.getAbsolutePath().endsWith(".jpg")){
                    		showImage(curr, "image/jpeg");
                        }
                    	
                    	if(curr.getAbsolutePath().endsWith(".png")){
                    		showImage(curr, "image/png");
                        }
                    	
                    	if(curr.getAbsolutePath().endsWith(".gif")){
                    		showImage(curr, "image/gif");
                        }

                    }
                }

            });
            // Directory rows skip the image loader entirely.
            return view;
        }
        // ImageLoader.getInstance() requires the loader to have been configured (SmartBrowseGallery
        // does it in onCreate) before this adapter draws a file row.
        final ImageLoader imageLoader = ImageLoader.getInstance();

        // Determine the type of file and retrieve its icon
        if(file.getName().endsWith(".mp4")) {
        	// An .mp4 is handed to the image loader as a file URI for its thumbnail, the same as
        	// the default branch.
        	imageLoader.displayImage("file:///"+paths.get(position), holder.iconView);
        
        } else if(file.getName().endsWith(".mp3")) {
            // MP3 files get a fixed music drawable rather than a loaded thumbnail.
            this.iconResource = R.drawable.smartchoco_music;
            holder.iconView.setImageResource(this.iconResource);
        } else {
        	imageLoader.displayImage("file:///"+paths.get(position), holder.iconView);
        }
        

        // This handler repeats the directory-row handler line for line, so a change to one must
        // also be made to the other.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File curr = new File(paths.get(position));
                if (curr.isDirectory()) {
                    if (curr.canRead()) {
                        // Get the selected directory's contents
                        ((SmartBrowseGallery) context).showDirectory(paths.get(position));

                    } else {
                    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                      
                        alertDialog.setTitle("[" + curr.getName() + "] folder can't be read!")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                        }).show();

                    }
                } else if (curr.isFile()) {
                	
                	if( currentServer != null){
                    	currentServer.stop();
                    	currentServer = null;
                    	         	
                    }

                	// The same extension table as in the directory-row handler; keep the MIME
                	// types in both lists in step.
                	if(curr.getAbsolutePath().endsWith(".mp3")){
                    
                    	 playAudio(curr, "audio/mpeg");
                	}
                	if(curr.getAbsolutePath().endsWith(".m4a")){
                        
                   	 playAudio(curr, "audio/mp4");
                	}
                	if(curr.getAbsolutePath().endsWith(".mp4")){
                       
                    	 playVideo(curr, "video/mp4");
                	}
                	if(curr.getAbsolutePath().endsWith(".ogv")){
                    	 playVideo(curr, "video/ogg");
                	}
               
                	if(curr.getAbsolutePath().endsWith(".flv")){
                		playVideo(curr, "video/x-flv");
                   	}
                 
                	if(curr.getAbsolutePath().endsWith(".mov")){
                		playVideo(curr, "video/quicktime");
                	}
                	if(curr.getAbsolutePath().endsWith(".jpeg")){
                		showImage(curr, "image/jpeg");
                    }

                	if(curr.getAbsolutePath().endsWith(".jpg")){
                		showImage(curr, "image/jpeg");
                    }
                	
                	if(curr.getAbsolutePath().endsWith(".png")){
                		showImage(curr, "image/png");
                    }
                	
                	if(curr.getAbsolutePath().endsWith(".gif")){
                		showImage(curr, "image/gif");
                    }

                }
            }

        });
        return view;
        
    }
    
    /**
     * Image launches store only the session, not media or playlist controls.
     */
    class ImageLaunchListener implements MediaPlayer.LaunchListener {

    	@Override
    	public void onError(ServiceCommandError error) {
    		Log.e("Error", "Error displaying Image", error);

    		stopPlayback();
    	}

    	@Override
    	public void onSuccess(MediaPlayer.MediaLaunchObject object) {
    		launchSession = object.launchSession;
    		// Records a SessionHelper built from true, 200 and a label naming the launch kind; the
    		// video and audio listeners use their own labels.
    		launchStatus = new SessionHelper(true, 200, "ImageLaunched");
    		// Called after a successful launch as well as in stopPlayback, so the timer is cleared
    		// on both outcomes.
    		cancelTimer();

    		imageLaunched = true;
    	}
    }
    
    class VideoLaunchListener implements MediaPlayer.LaunchListener {

    	@Override
    	public void onError(ServiceCommandError error) {
    		Log.e("Error", "Error playing video", error);

    		stopPlayback();
    	}

    	@Override
    	public void onSuccess(MediaPlayer.MediaLaunchObject object) {
    		launchSession = object.launchSession;
    		launchStatus = new SessionHelper(true, 200, "VideoLaunched");
    		// Video and audio launches keep the returned controls, replacing any held from an
    		// earlier launch.
    		mediaControl = object.mediaControl;
    		playlistControl = object.playlistControl;
    		cancelTimer();

    		mediaLaunched = true;
    	}
    }
    
    class AudioLaunchListener implements MediaPlayer.LaunchListener {

    	@Override
    	public void onError(ServiceCommandError error) {
    		// Audio failures are logged at debug level under the "LG" tag, unlike the error-level
    		// logs of the image and video listeners.
    		Log.d("LG", "Error playing audio", error);

    		stopPlayback();
    	}

    	@Override
    	public void onSuccess(MediaPlayer.MediaLaunchObject object) {
    		// Logged before the session is stored, so the message appears even if a following line
    		// throws.
    		Log.d("LG", "Started playing audio");
    		launchSession = object.launchSession;
    		launchStatus = new SessionHelper(true, 200, "AudioLaunched");
    		mediaControl = object.mediaControl;
    		playlistControl = object.playlistControl;
    		cancelTimer();

    		mediaLaunched = true;
    	}
    }

    
    
}
