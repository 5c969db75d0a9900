/*
 * Lets the user browse external storage in a grid and connect to a media-capable device found by
 * Connect SDK discovery. onCreate sets up discovery, lists the storage root through loadFolder,
 * builds the picker and pairing dialogs, starts discovery and then calls disconnectDevice, which
 * opens the picker when nothing is connected. Picking a device registers DeviceListener and
 * connects. Its callbacks route back into handleDeviceReady, handleConnectionFailed and
 * handleDeviceDisconnected, which keep the static connectedDevice and its capability handles in
 * step. Because those fields are static, the device and the listing outlive a single activity
 * instance and can be read from other classes through getMediaPlayer.
 */
package com.dralanex.sony.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.dralanex.R;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.CastDiscoveryProvider;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.command.ServiceCommandError;
import com.dralanex.sony.browse.FileListAdapter;
import com.dralanex.sony.browse.SessionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BrowseGallerySony extends Activity {
    /**
     * Parallel to filePaths: index i here is the label shown for filePaths at index i. Both lists
     * are replaced by each loadFolder call.
     */
    public static ArrayList<String> fileNames;

    public static ArrayList<String> filePaths;
    /**
     * Set in onCreate to the external storage directory. loadFolder compares each requested path
     * with it to decide whether to add the navigation entries.
     */
    public static String rootPath;
      public static GridView gridView;
    public static ArrayList<Bitmap> thumbnails;
    public static ArrayList<String> items;
    /**
     * The device chosen in the picker. It is set to null on disconnect or failure, and because it
     * is static a later activity instance still sees it.
     */
    public static ConnectableDevice connectedDevice;
    /**
     * Icon resource handed to FileListAdapter with every listing.
     */
    public static int folderIconRes = R.drawable.smartic_folder_open_black_24dp;
    public SessionHelper helper;
    DevicePicker devicePicker;
    /**
     * Capability handles taken from connectedDevice by setConnectedDevice. All four are cleared
     * together when the device is set to null.
     */
    private static MediaPlayer mediaPlayer;
    private static TVControl tvControl;
    private static Launcher launcher;

    private static WebAppLauncher webAppLauncher;
    AlertDialog pairingDialog;
    AlertDialog pairingCodeDialog;
    AlertDialog devicePickerDialog;

    /**
     * One listener per activity instance. Removal must pass this same object, so each
     * removeListener call below uses this field.
     */
    private ConnectableDeviceListener deviceListener = new DeviceListener(this);

    // Returns true when the folder has any entries; subfolders are walked as well.
    private boolean scanFolder(String path) {
        boolean hasContent = false;
        File directory = new File(path);
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory, and that case counts
        // as empty.
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // Only directories whose path does not end in a listed media extension are descended
            // into. For example, a folder named clips.mp4 is not walked.
            if (!file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp3") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp4") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mpeg") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".flv") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".swf") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".m4a") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".wmv") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mov") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".amr") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".avi") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".wav") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".jpg") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".jpeg") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".png") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".gif") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".tif") &&
                    !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".bmp") &&
                    file.isDirectory()) {
                // The nested result is discarded, so the return value depends only on this level's
                // entries.
                scanFolder(file.getPath());
            }
            hasContent = true;
        }
        return hasContent;
    }


    /**
     * Static accessor for the current device's MediaPlayer handle. It is null while no device is
     * set.
     */
    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Must run before disconnectDevice, which may show devicePickerDialog.
     */
    private void setupDialogs() {


        devicePicker = new DevicePicker(this);
        devicePickerDialog = devicePicker.getPickerDialog("Smart Devices List", new DevicePickerItemListener());
        // Okay only dismisses the dialog. Cancel abandons the picker and disconnects through
        // CancelPickerListener.
        pairingDialog = new AlertDialog.Builder(this)
                .setTitle("Pair with TV")
                .setMessage("Please confirm the code on your TV")
                .setPositiveButton("Okay", null)
                .setNegativeButton("Cancel", new CancelPickerListener(this)).create();
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        final InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        pairingCodeDialog = new AlertDialog.Builder(this)
                .setTitle("Enter Pairing Code on TV")
                .setView(editText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The code is sent only while a device is still set, and it is trimmed so
                        // surrounding spaces are not sent with it.
                        if (connectedDevice != null) {
                            connectedDevice.sendPairingKey(editText.getText().toString().trim());
                            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no device is set at this point, disconnectDevice reopens the picker
                        // instead of disconnecting.
                        devicePicker.cancelPicker();
                        disconnectDevice();
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                }).create();

    }

    /**
     * Builds a fresh list on each call from everything discovery has found. Devices with none of
     * the MediaControl capabilities are left out, and the list is empty when nothing qualifies.
     */
    public List<ConnectableDevice> getMediaDevices() {
        List<ConnectableDevice> mediaDevices = new ArrayList<ConnectableDevice>();
        for (ConnectableDevice device : DiscoveryManager.getInstance().getCompatibleDevices().values()) {
            if (device.hasAnyCapability(MediaControl.Capabilities)) {
                mediaDevices.add(device);
            }
        }

        return mediaDevices;
    }

    /**
     * Keeps the four capability handles consistent with the given device. Passing null clears all
     * of them.
     */
    public void setConnectedDevice(ConnectableDevice device) {
        connectedDevice = device;

        if (connectedDevice == null) {
            mediaPlayer = null;
            tvControl = null;
            launcher = null;
             webAppLauncher = null;


        } else {
            mediaPlayer = connectedDevice.getCapability(MediaPlayer.class);
           tvControl = connectedDevice.getCapability(TVControl.class);
            webAppLauncher = connectedDevice.getCapability(WebAppLauncher.class);
           launcher = connectedDevice.getCapability(Launcher.class);
        }
    }

    /**
     * Replaces the three static lists and the grid's adapter, so gridView and rootPath must
     * already be set. Below the root, two navigation entries come first: rootPath itself and "../"
     * pointing to the parent. For example, for rootPath/DCIM the grid starts with rootPath, then
     * "../" leading back to rootPath.
     */
    public void loadFolder(String path) {
        fileNames = new ArrayList<>();
        filePaths = new ArrayList<>();
        thumbnails = new ArrayList<>();

        File newFile = new File(path);
        File[] files = newFile.listFiles();

        if (!path.equals(rootPath)) {
            fileNames.add(rootPath);
            filePaths.add(rootPath);
            fileNames.add("../");
            filePaths.add(newFile.getParent());
        }
        // When the listing is null, only the navigation entries are shown.
        if (files != null) {
            for (File file : files) {
                // The extension check has no effect: every entry is listed.
                if ((!file.isDirectory() || !scanFolder(file.getPath())) && file.isFile() &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp3") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mp4") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mpeg") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".flv") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".swf") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".m4a") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".wmv") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".mov") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".amr") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".avi") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".wav") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".jpg") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".jpeg") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".png") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".gif") &&
                        !file.getPath().toLowerCase(Locale.getDefault()).endsWith(".tif")) {
                    file.getPath().toLowerCase(Locale.getDefault()).endsWith(".bmp");
                }
                // Each entry is added to both lists in listFiles order, so they stay the same
                // length.
                filePaths.add(file.getPath());
                fileNames.add(file.getName());
            }
        }

        FileListAdapter fileListAdapter = new FileListAdapter(BrowseGallerySony.this, BrowseGallerySony.fileNames, filePaths, BrowseGallerySony.folderIconRes);
        gridView.setAdapter(fileListAdapter);
    }

    /**
     * Connects to whichever device is tapped in the picker dialog.
     */
    class DevicePickerItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            connectedDevice = (ConnectableDevice) parent.getItemAtPosition(position);
            // The listener is attached before connect so the ready and failure callbacks reach
            // this activity.
            connectedDevice.addListener(deviceListener);
            connectedDevice.setPairingType(null);
            connectedDevice.connect();
            // Tells the picker which device was chosen.
            devicePicker.pickDevice(connectedDevice);
        }

    }

     class CancelPickerListener implements DialogInterface.OnClickListener {
        final BrowseGallerySony activity;

        CancelPickerListener(BrowseGallerySony activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.devicePicker.cancelPicker();
            activity.disconnectDevice();
        }
    }

     /**
      * Forwards connection events from the device to the activity's handle methods.
      */
     class DeviceListener implements ConnectableDeviceListener {
        final BrowseGallerySony activity;

        DeviceListener(BrowseGallerySony activity)
        {
            this.activity = activity;
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // Passes the static connectedDevice rather than the callback's device argument, so the
            // handlers act on the device picked last.
            activity.handleDeviceReady(connectedDevice);
            CastDiscoveryProvider castDiscovery = new CastDiscoveryProvider(activity.getApplicationContext());
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            activity.handleConnectionFailed(connectedDevice);
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            activity.handleDeviceDisconnected(connectedDevice);
        }
    }

    /**
     * Works as a toggle. With a device set, it disconnects the device if it is still connected,
     * detaches deviceListener and clears the reference. With none set, it opens the picker.
     * Nothing happens once the activity is finishing.
     */
    public void disconnectDevice() {
        ConnectableDevice device = connectedDevice;

        if (!this.isFinishing()) {
            if (device != null) {
                if (device.isConnected())
                    device.disconnect();

                // Detached even when the device was already disconnected, so this activity hears
                // no later events from it.
                device.removeListener(deviceListener);
                connectedDevice = null;
            } else {
                devicePickerDialog.show();
                List<ConnectableDevice> devices = getMediaDevices();
            }
        }
    }

    void handleDeviceReady(ConnectableDevice device) {
        setConnectedDevice(device);
    }

    /**
     * The toast appears only for a non-null device. The stored device is then detached,
     * disconnected and cleared so a new pick starts from nothing.
     */
    void handleConnectionFailed(ConnectableDevice device) {

        if (device != null) {
            Toast.makeText(getApplicationContext(), "Failed to Connected", Toast.LENGTH_SHORT).show();
        }

        if (connectedDevice != null) {
            connectedDevice.removeListener(deviceListener);
            connectedDevice.disconnect();
            connectedDevice = null;

        }

    }

    /**
     * Expects connectedDevice to be set. It only detaches the listener and clears the reference,
     * without calling disconnect, because the device has already reported the disconnection.
     */
    void handleDeviceDisconnected(ConnectableDevice device)

    {
        connectedDevice.removeListener(deviceListener);
        connectedDevice = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Discovery must be initialised before any DiscoveryManager.getInstance call below.
        DiscoveryManager.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_gallery_sony);
        // Assigned before loadFolder, which attaches the adapter to it.
        BrowseGallerySony.gridView = findViewById(R.id.gridview);


        items = new ArrayList<>();
        // Set before loadFolder so the first listing matches the root and gets no navigation
        // entries.
        rootPath = Environment.getExternalStorageDirectory().toString();
        loadFolder(rootPath);


        setupDialogs();
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        DiscoveryManager.getInstance().start();
        // A device left over from an earlier instance is disconnected here; otherwise the picker
        // opens.
        disconnectDevice();
        helper = new SessionHelper();
        // After disconnectDevice, connectedDevice is null unless the activity is finishing, so
        // this normally clears the capability handles.
        setConnectedDevice(connectedDevice);

    }


@Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog's window is not left attached to the destroyed activity.
        if (devicePickerDialog != null) devicePickerDialog.dismiss();
        // A later instance disconnects the device: this instance's listener must not hear it.
        if (connectedDevice != null) connectedDevice.removeListener(deviceListener);

    }


}
