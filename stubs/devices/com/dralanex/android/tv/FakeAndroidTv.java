// Stand-in for an Android TV's remote service (a device): TLS on 127.0.0.1 with its own
// certificate, client certificates required, PIN pairing on the next port, keep-alives sent (until
// the test stops them), and what the phone sends (keys, text, voice) recorded.
package com.dralanex.android.tv;

import android.net.nsd.NsdServiceInfo;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class FakeAndroidTv implements Closeable {
    public final String name;
    /** Each key event as {key code, action}. */
    public final List<int[]> keys = new CopyOnWriteArrayList<>();
    /** Every packet type received on the remote port, in order. */
    public final List<Integer> received = new CopyOnWriteArrayList<>();
    private final StringBuilder text = new StringBuilder();
    public volatile int keepAliveReplies;
    public volatile int connections;
    /** False: the TV sends no more keep-alives, as one that hangs or has left the network. */
    public volatile boolean sendsKeepAlives = true;
    private final Set<BigInteger> paired = ConcurrentHashMap.newKeySet();
    private final X509Certificate certificate;
    private final SSLServerSocket remote;
    private final SSLServerSocket pairing;
    private volatile OutputStream phone;
    private volatile SSLSocket phoneSocket;
    private volatile String pin;
    private volatile boolean closed;

    public FakeAndroidTv(String name) throws Exception {
        this.name = name;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name subject = new X500Name("CN=" + name);
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                BigInteger.ONE, new java.util.Date(System.currentTimeMillis() - 86400000L),
                new java.util.Date(System.currentTimeMillis() + 86400000L), subject, keyPair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256WithRSA").build(keyPair.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", keyPair.getPrivate(), "tv".toCharArray(), new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "tv".toCharArray());
        SSLContext remoteContext = SSLContext.getInstance("TLS");
        remoteContext.init(keyManagers.getKeyManagers(), new TrustManager[]{new ClientTrust(true)}, new SecureRandom());
        SSLContext pairingContext = SSLContext.getInstance("TLS");
        pairingContext.init(keyManagers.getKeyManagers(), new TrustManager[]{new ClientTrust(false)}, new SecureRandom());
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        SSLServerSocket remoteSocket = null;
        SSLServerSocket pairingSocket = null;
        // the pairing port is the remote port + 1
        while (pairingSocket == null) {
            remoteSocket = (SSLServerSocket) remoteContext.getServerSocketFactory().createServerSocket(0, 5, loopback);
            try {
                pairingSocket = (SSLServerSocket) pairingContext.getServerSocketFactory()
                        .createServerSocket(remoteSocket.getLocalPort() + 1, 5, loopback);
            } catch (IOException busy) {
                remoteSocket.close();
            }
        }
        remote = setUp(remoteSocket);
        pairing = setUp(pairingSocket);
        start(remote, true);
        start(pairing, false);
    }

    private static SSLServerSocket setUp(SSLServerSocket socket) {
        socket.setNeedClientAuth(true);
        return socket;
    }

    public int port() {
        return remote.getLocalPort();
    }

    /** The PIN on the TV's screen after a pairing request, else null. */
    public String pin() {
        return pin;
    }

    /** The text typed into the TV's text field. */
    public String text() {
        synchronized (text) {
            return text.toString();
        }
    }

    public boolean isPhoneConnected() {
        return phone != null;
    }

    /** The service as NSD resolves it. */
    public NsdServiceInfo serviceInfo() throws IOException {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_androidtvremote._tcp.");
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(port());
        return info;
    }

    /** Sends a packet to the connected phone: [1][type][length][payload]. */
    public void send(int type, byte[] payload) throws IOException {
        OutputStream out = phone;
        ByteBuffer packet = ByteBuffer.allocate(4 + payload.length).put((byte) 1).put((byte) type)
                .putShort((short) payload.length).put(payload);
        synchronized (this) {
            out.write(packet.array());
            out.flush();
        }
    }

    /** A text field gets the focus: the phone is to show its keyboard (IME action search). */
    public void askForText(String hint) throws IOException {
        byte[] hintBytes = hint.getBytes(StandardCharsets.UTF_8);
        byte[] textBytes;
        synchronized (text) {
            textBytes = text.toString().getBytes(StandardCharsets.UTF_8);
        }
        send(52, ByteBuffer.allocate(8 + 5 + hintBytes.length + 5 + textBytes.length + 4).putInt(1).putInt(3)
                .put((byte) 0).putInt(hintBytes.length).put(hintBytes)
                .put((byte) 0).putInt(textBytes.length).put(textBytes).putInt(textBytes.length).array());
    }

    /** The text field loses the focus: the phone is to hide its keyboard. */
    public void endTextInput() throws IOException {
        send(53, new byte[0]);
    }

    private void start(SSLServerSocket server, boolean isRemote) {
        Thread thread = new Thread(() -> {
            while (!closed) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    Thread session = new Thread(() -> serve(socket, isRemote));
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(SSLSocket socket, boolean isRemote) {
        try (SSLSocket s = socket) {
            s.startHandshake();
            DataInputStream in = new DataInputStream(s.getInputStream());
            if (isRemote) {
                synchronized (this) {
                    phone = s.getOutputStream();
                    phoneSocket = s;
                }
                connections++;
                Thread keepAlive = new Thread(() -> {
                    try {
                        while (!closed && sendsKeepAlives && phone == s.getOutputStream()) {
                            send(50, new byte[0]);
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                        // the phone has gone
                    }
                });
                keepAlive.setDaemon(true);
                keepAlive.start();
            }
            while (!closed) {
                byte[] header = new byte[4];
                in.readFully(header);
                byte[] payload = new byte[((header[2] & 255) << 8) | (header[3] & 255)];
                in.readFully(payload);
                if (isRemote) {
                    received.add((int) header[1]);
                    onRemote(header[1], ByteBuffer.wrap(payload));
                } else if (onPairing(header[1], payload, s)) {
                    return;
                }
            }
        } catch (Exception e) {
            // connection closed
        } finally {
            synchronized (this) {
                // a connection that ended after a newer one leaves that one
                if (isRemote && phoneSocket == socket) {
                    phone = null;
                }
            }
        }
    }

    private void onRemote(int type, ByteBuffer payload) {
        switch (type) {
            case 1:
                keys.add(new int[]{payload.getInt(), payload.getInt()});
                break;
            case 2:
                keepAliveReplies++;
                break;
            case 10:
                String committed = readText(payload);
                synchronized (text) {
                    text.append(committed);
                }
                break;
            case 12:
                int before = payload.getInt();
                synchronized (text) {
                    text.setLength(Math.max(0, text.length() - before));
                }
                break;
            case 29:
                // the phone asks to start (1) or stop (0) voice input
                try {
                    send(payload.getInt() == 1 ? 54 : 55, new byte[0]);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                break;
            default:
                break;
        }
    }

    private static String readText(ByteBuffer payload) {
        if (payload.get() != 0) {
            return null;
        }
        byte[] bytes = new byte[payload.getInt()];
        payload.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A pairing request shows a new PIN; the right secret for it pairs the phone's certificate. */
    private boolean onPairing(int type, byte[] payload, SSLSocket socket) throws Exception {
        X509Certificate phoneCertificate = (X509Certificate) socket.getSession().getPeerCertificates()[0];
        if (type == 40) {
            byte[] nonce = new byte[2];
            new SecureRandom().nextBytes(nonce);
            byte[] secret = secret(phoneCertificate, nonce);
            pin = String.format("%02X%02X%02X", secret[0], nonce[0], nonce[1]);
            return false;
        }
        boolean right = type == 41 && pin != null
                && Arrays.equals(payload, secret(phoneCertificate, new byte[]{
                (byte) Integer.parseInt(pin.substring(2, 4), 16), (byte) Integer.parseInt(pin.substring(4, 6), 16)}));
        if (right) {
            paired.add(new BigInteger(1, phoneCertificate.getEncoded()));
        }
        pin = null;
        socket.getOutputStream().write(new byte[]{1, 60, 0, 1, (byte) (right ? 1 : 0)});
        socket.getOutputStream().flush();
        return true;
    }

    private byte[] secret(X509Certificate phoneCertificate, byte[] nonce) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (X509Certificate c : new X509Certificate[]{phoneCertificate, certificate}) {
            RSAPublicKey key = (RSAPublicKey) c.getPublicKey();
            digest.update(magnitude(key.getModulus()));
            digest.update(magnitude(key.getPublicExponent()));
        }
        digest.update(nonce);
        return digest.digest();
    }

    private static byte[] magnitude(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 && bytes.length > 1 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        remote.close();
        pairing.close();
        SSLSocket socket = phoneSocket;
        if (socket != null) {
            socket.close();
        }
    }

    /** Trusts paired phones only on the remote port, any phone on the pairing port. */
    private class ClientTrust implements X509TrustManager {
        private final boolean pairedOnly;

        ClientTrust(boolean pairedOnly) {
            this.pairedOnly = pairedOnly;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (pairedOnly && !paired.contains(new BigInteger(1, chain[0].getEncoded()))) {
                throw new CertificateException("not paired");
            }
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            throw new CertificateException("not a client");
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
