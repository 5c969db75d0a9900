package com.dralanex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dralanex.R;
import com.dralanex.android.activities.ic_RemoteActivity_Android;
import com.dralanex.android.androidauth.ic_ClientListenerService;
import com.dralanex.android.androidauth.ic_OnWifiChangedService;
import com.dralanex.android.client.Smartic_DataStoreTask;
import com.dralanex.android.tv.FakeAndroidTv;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the Android TV remote screen as a user would, against stand-in TVs on 127.0.0.1. */
public abstract class AtvRemoteTestBase {
    /**
     * Every TV made through tv() is closed in tearDown, whether or not the test connected to it.
     */
    protected final List<FakeAndroidTv> tvs = new ArrayList<>();
    protected Application app;
    protected ActivityController<ic_RemoteActivity_Android> screen;
    protected ServiceController<ic_ClientListenerService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the client key is kept per process; each test has its own app files
        Field shared = Smartic_DataStoreTask.class.getDeclaredField("sharedInstance");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        // service is null when open() never ran, or when host() has already ended it after a stop.
        if (service != null) {
            service.destroy();
        }
        for (FakeAndroidTv tv : tvs) {
            tv.close();
        }
    }

    protected FakeAndroidTv tv(String name) throws Exception {
        FakeAndroidTv tv = new FakeAndroidTv(name);
        tvs.add(tv);
        return tv;
    }

    /** Opens the remote screen; the host (Robolectric) runs the service it starts and binds. */
    protected ic_RemoteActivity_Android open() {
        // The service is registered for binding before the activity is built, so the bind made
        // during setup finds this binder.
        service = Robolectric.buildService(ic_ClientListenerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ic_ClientListenerService.class), service.get().onBind(null));
        screen = Robolectric.buildActivity(ic_RemoteActivity_Android.class,
                new Intent(app, ic_RemoteActivity_Android.class).putExtra("title", "TCL TV - Android")).setup();
        return screen.get();
    }

    /** NSD finds each TV and resolves it to 127.0.0.1 and its port. */
    protected void discover(FakeAndroidTv... found) throws Exception {
        NsdManager nsd = app.getSystemService(NsdManager.class);
        // Takes the most recently registered listener for this service type; the type string,
        // trailing dot included, must match the one the screen discovers with.
        List<NsdManager.DiscoveryListener> listeners = shadowOf(nsd).getDiscoveryListeners("_androidtvremote._tcp.");
        NsdManager.DiscoveryListener listener = listeners.get(listeners.size() - 1);
        for (FakeAndroidTv tv : found) {
            NsdServiceInfo service = new NsdServiceInfo();
            service.setServiceName(tv.name);
            service.setServiceType("_androidtvremote._tcp.");
            listener.onServiceFound(service);
            // The screen asks to resolve only after onServiceFound and may not do so at once. The
            // test waits for that request, then answers with the TV's own address.
            waitFor(() -> shadowOf(nsd).getResolveListeners(service) != null);
            shadowOf(nsd).getResolveListeners(service).get(0).onServiceResolved(tv.serviceInfo());
        }
    }

    /** Discovers the TV, taps it, answers the PIN that it shows, and waits for the connection. */
    protected ic_RemoteActivity_Android connect(FakeAndroidTv tv) throws Exception {
        ic_RemoteActivity_Android activity = open();
        discover(tv);
        ListView list = activity.findViewById(R.id.hubs);
        // connect() expects exactly one TV in the list; row 0 is the one that gets tapped.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        enterPin(activity, tv);
        waitFor(() -> tv.isPhoneConnected() && activity.getConnectionState() == 1);
        return activity;
    }

    protected void enterPin(ic_RemoteActivity_Android activity, FakeAndroidTv tv) {
        // Both must exist: the TV's PIN, which appears once pairing starts, and the dialog's PIN
        // field.
        waitFor(() -> tv.pin() != null && activity.findViewById(R.id.pin_edit_android) != null);
        enterPin(activity, tv.pin());
    }

    protected void enterPin(ic_RemoteActivity_Android activity, String pin) {
        EditText edit = activity.findViewById(R.id.pin_edit_android);
        edit.setText(pin);
        // Only the pair button sends the PIN; setting the text alone sends nothing.
        activity.findViewById(R.id.pin_pair_android).performClick();
    }

    protected boolean shown(ic_RemoteActivity_Android activity, int id) {
        View view = activity.findViewById(id);
        // false when the view is missing from the current layout, for example while the dialog is
        // closed.
        return view != null && view.isShown();
    }

    /** Lets the program run for a while, as waitFor does. */
    protected void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Plays the host's part for the services: runs those started, ends the one stopped. */
    private void host() {
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService hands out one start per call, so each loop turn handles at most
        // one. The Wi-Fi service runs once as an IntentService; any other started service is taken
        // to be ic_ClientListenerService.
        if (started != null && started.getComponent().getClassName().equals(ic_OnWifiChangedService.class.getName())) {
            Robolectric.buildIntentService(ic_OnWifiChangedService.class, started).create().handleIntent();
        } else if (started != null) {
            if (service == null) {
                service = Robolectric.buildService(ic_ClientListenerService.class).create();
            }
            service.startCommand(0, 0);
        }
        // A self-stop or any stop request ends the service; the next start then creates a fresh
        // one.
        if (service != null && (shadowOf(service.get()).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null)) {
            service.destroy();
            service = null;
        }
    }

    /** Runs the main looper and the services started meanwhile until the condition holds (20 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, because the TVs answer from real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The condition is checked first, so a condition already true returns without running
            // the looper or the services.
            assertTrue("timed out", System.currentTimeMillis() < end);
            host();
            // idleFor moves the looper clock ahead 10 ms and runs what falls due; the sleep gives
            // background threads real time, which idleFor does not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
