package com.dralanex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.dralanex.android.activities.ic_RemoteActivity_Android;
import com.dralanex.android.androidauth.Smartic_EventListener;
import com.dralanex.android.androidauth.Smartic_MessageEncoder;
import com.dralanex.android.androidauth.Smartic_PacketParser;
import com.dralanex.android.androidauth.Smartic_Packets;
import com.dralanex.android.androidauth.ic_ClientListenerService;
import com.dralanex.android.client.Smartic_Client;
import com.dralanex.android.data.ic_DataStore;
import com.dralanex.android.discovery.DeviceInfo;
import com.dralanex.android.storage.Smartic_DeviceStore;
import com.dralanex.android.tv.FakeAndroidTv;
import com.dralanex.sony.androidauth.SmartPacketReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidTvProtocolTest extends AtvRemoteTestBase {
    private final List<Object[]> events = new ArrayList<>();
    /**
     * The listener is a proxy that records each callback's name and arguments in call order, so
     * the tests look events up by index.
     */
    private final Smartic_PacketParser parser = new Smartic_PacketParser((Smartic_EventListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{Smartic_EventListener.class}, (proxy, method, args) -> {
                events.add(new Object[]{method.getName(), args});
                return null;
            }));

    @Test
    public void encodedPacketsAreFramedForThePacketReader() {
        byte[] packet = new Smartic_MessageEncoder().encodeText(Smartic_Packets.COMMIT_TEXT, "hé", 1);
        byte[] read = new byte[64];
        assertEquals(packet.length, SmartPacketReader.readPacket(new ByteArrayInputStream(packet), read));
        ByteBuffer buffer = ByteBuffer.wrap(read, 0, packet.length);
        assertEquals(1, buffer.get());
        assertEquals(Smartic_Packets.COMMIT_TEXT, buffer.get());
        // The length field counts only the bytes after the 4-byte header.
        assertEquals(packet.length - 4, buffer.getShort());
        assertEquals(0, buffer.get());
        // "hé" is 3 bytes in UTF-8: 1 for h and 2 for é. The next line skips those 3 bytes to
        // reach the cursor.
        assertEquals(3, buffer.getInt());
        buffer.position(buffer.position() + 3);
        assertEquals(1, buffer.getInt());
        // A key event is a 4-byte header with length 8, followed by the key code 66 and the action
        // 1 as big-endian ints.
        assertArrayEquals(new byte[]{1, 1, 0, 8, 0, 0, 0, 66, 0, 0, 0, 1},
                new Smartic_MessageEncoder().encodeKeyEvent(66, 1));
    }

    @Test
    public void parsesTheTvsPackets() {
        // A keep-alive has an empty body, and 0 means the packet was accepted.
        assertEquals(0, parser.parse(new byte[]{1, Smartic_Packets.KEEP_ALIVE, 0, 0}));
        assertEquals("onKeepAlive", events.get(0)[0]);

        byte[] text = new Smartic_MessageEncoder().encodeText(0, "Search", 0);
        // Body length = 8 for the two ints + 7 for the hint + the encoded text without its 4-byte
        // header. The hint uses the text layout: a zero byte, the int 2, then "Hi".
        ByteBuffer start = ByteBuffer.allocate(4 + 8 + 7 + text.length - 4).put((byte) 1).put((byte) Smartic_Packets.START_INPUT)
                .putShort((short) (8 + 7 + text.length - 4)).putInt(1).putInt(3).put(new byte[]{0, 0, 0, 0, 2, 'H', 'i'})
                .put(text, 4, text.length - 4);
        // start input carries the hint, then the text with the cursor in the last int
        assertEquals(0, parser.parse(start.array()));
        Object[] args = (Object[]) events.get(1)[1];
        assertEquals("onEditorUpdate", events.get(1)[0]);
        assertEquals(3, ((EditorInfo) args[0]).imeOptions);
        assertEquals("Hi", ((EditorInfo) args[0]).hintText.toString());
        assertEquals("Search", ((ExtractedText) args[2]).text.toString());

        byte[] reply = ByteBuffer.allocate(4 + 12).put((byte) 1).put((byte) Smartic_Packets.REPLY).putShort((short) 12)
                .putInt(7).putInt(Smartic_Packets.CURSOR_CAPS_MODE).putInt(8192).array();
        assertEquals(0, parser.parse(reply));
        // The request id 7 reaches the listener widened to a long.
        assertEquals(Arrays.asList("onCursorCapsMode", 7L, 8192), Arrays.asList(events.get(2)[0], ((Object[]) events.get(2)[1])[0], ((Object[]) events.get(2)[1])[1]));

        // A version byte other than 1 and the unknown type 99 are both rejected with -1. Neither
        // adds an event, so the count stays at 3.
        assertEquals(-1, parser.parse(new byte[]{2, Smartic_Packets.KEEP_ALIVE, 0, 0}));
        assertEquals(-1, parser.parse(new byte[]{1, 99, 0, 0}));
        assertEquals(3, events.size());
    }

    @Test
    public void pairingSecretHashesBothKeysWithoutSignBytesThenTheNonce() throws Exception {
        ic_DataStore phone = new ic_DataStore(RuntimeEnvironment.getApplication());
        phone.initialize();
        X509Certificate client = phone.getCertificate();
        java.io.File otherFiles = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "tv");
        otherFiles.mkdirs();
        // The second store gets its own files directory, so it makes its own key pair instead of
        // reusing the phone's.
        ic_DataStore other = new ic_DataStore(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public java.io.File getFilesDir() {
                return otherFiles;
            }
        });
        other.initialize();
        X509Certificate tv = other.getCertificate();
        byte[] nonce = {0x12, 0x34};

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (X509Certificate c : new X509Certificate[]{client, tv}) {
            RSAPublicKey key = (RSAPublicKey) c.getPublicKey();
            byte[] modulus = key.getModulus().toByteArray();
            assertEquals(0, modulus[0]); // a 2048-bit modulus has a sign byte that is left out
            digest.update(Arrays.copyOfRange(modulus, 1, modulus.length));
            // 65537 encodes as the 3 bytes 01 00 01; its top bit is clear, so there is no sign
            // byte to drop.
            digest.update(BigInteger.valueOf(65537).toByteArray());
        }
        // The expected hash covers client modulus, client exponent, TV modulus, TV exponent, then
        // the nonce.
        assertArrayEquals(digest.digest(nonce), ic_DataStore.pairingSecret(client, tv, nonce));
        // Swapping the two certificates changes the secret, so the argument order matters.
        assertFalse(Arrays.equals(ic_DataStore.pairingSecret(client, tv, nonce), ic_DataStore.pairingSecret(tv, client, nonce)));
    }

    @Test
    public void aTvThatStopsAnsweringEndsTheConnection() throws Exception {
        FakeAndroidTv tv = tv("Living Room TV");
        ic_RemoteActivity_Android activity = connect(tv);
        // Waits for a keep-alive reply so the connection is fully up before the TV goes quiet.
        waitFor(() -> tv.keepAliveReplies > 0);
        tv.sendsKeepAlives = false;
        // three heartbeats of 15 s without a keep-alive: the phone closes the connection and says so
        waitFor(() -> {
            // Each poll moves the shadow clock one 15 s heartbeat forward.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
            return !tv.isPhoneConnected() && activity.getConnectionState() != 1;
        });
    }

    @Test
    public void aConnectionEndedWhileConnectingIsNoLongerOpen() throws Exception {
        Smartic_DeviceStore.saveDevice(app, DeviceInfo.fromUri(Uri.parse("tcp://127.0.0.1:6466")));
        service = Robolectric.buildService(ic_ClientListenerService.class).create();
        List<Smartic_Client> sessions = new ArrayList<>();
        service.get().setListener((ic_ClientListenerService.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ic_ClientListenerService.Listener.class}, (proxy, method, args) -> {
                    // A null session marks a cleared one, so only real sessions are recorded.
                    if (method.getName().equals("onSessionChanged") && args[0] != null) {
                        sessions.add((Smartic_Client) args[0]);
                    }
                    return null;
                }));
        service.startCommand(0, 0);
        Smartic_Client session = sessions.get(0);
        assertTrue(session.isAuthenticated()); // still connecting
        service.get().disconnect();
        // A disconnect during the connecting phase must clear the flag, not leave it set.
        assertFalse(session.isAuthenticated());
    }
}
