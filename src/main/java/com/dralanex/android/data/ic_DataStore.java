package com.dralanex.android.data;

import android.content.Context;

import com.dralanex.android.androidauth.Smartic_MessageEncoder;
import com.dralanex.android.androidauth.Smartic_Packets;
import com.dralanex.sony.androidauth.SmartPacketReader;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * This phone's TLS identity for the TVs: an RSA key and a self-signed certificate, made once and
 * kept in the app's files, and the certificates of the TVs it has paired with. The TV trusts the
 * client certificate once the PIN that it shows is answered with the pairing secret.
 */
public class ic_DataStore {
    /**
     * Used only for the in-memory store in getKeyManagers. setKeyEntry and factory.init must get
     * the same value.
     */
    private static final char[] PASSWORD = "atvremote".toCharArray();
    private final File keyFile;
    private final File certificateFile;
    private final File pairedDir;
    private PrivateKey key;
    private X509Certificate certificate;

    public ic_DataStore(Context context) {
        File dir = context.getFilesDir();
        keyFile = new File(dir, "atv_client.key");
        certificateFile = new File(dir, "atv_client.crt");
        pairedDir = new File(dir, "atv_paired");
    }

    /**
     * False until initialize has run on this instance. getKeyManagers and pairing need the key.
     */
    public boolean isInitialized() {
        return key != null;
    }

    /** Loads the client key and certificate, or makes them on first use. */
    public void initialize() {
        try {
            // The two files are made together. If either is missing, both are made again, which
            // gives the phone a new identity that no TV trusts until it pairs again.
            if (!keyFile.exists() || !certificateFile.exists()) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                KeyPair pair = generator.generateKeyPair();
                X500Name name = new X500Name("CN=atvremote");
                long now = System.currentTimeMillis();
                // Valid from one day back, to cover a clock that runs behind, for 10 × 365 days =
                // 315,360,000,000 ms. The current time doubles as the serial number.
                X509Certificate made = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                                new Date(now + 10L * 365 * 86400000L), name, pair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256WithRSA").build(pair.getPrivate())));
                // PKCS#8 and DER encodings, as read back below.
                Files.write(keyFile.toPath(), pair.getPrivate().getEncoded());
                Files.write(certificateFile.toPath(), made.getEncoded());
            }
            // Always read back from the files, so a key made just now takes the same path as a
            // stored one.
            key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(keyFile.toPath())));
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(certificateFile.toPath())));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make the client certificate", e);
        }
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public KeyManager[] getKeyManagers() {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            // An empty store. Nothing is loaded from disk.
            store.load(null, null);
            store.setKeyEntry("client", key, PASSWORD, new Certificate[]{certificate});
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, PASSWORD);
            return factory.getKeyManagers();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Trusts only the TVs paired with. */
    public TrustManager[] getTrustManagers() {
        return new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("Not a server");
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // A TV is trusted only if finishPairing wrote a file for its certificate. Only the
                // first certificate of the chain is looked at.
                if (!pairedFile(chain[0]).exists()) {
                    throw new CertificateException("Not paired with this TV");
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
    }

    private File pairedFile(X509Certificate tv) throws CertificateException {
        try {
            // The hex SHA-256 of the encoded certificate, without leading zeros. Example: a hash
            // beginning 0x0a gives a name beginning "a".
            return new File(pairedDir, new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(tv.getEncoded())).toString(16));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
    }

    /**
     * Opens the TV's pairing port with the client certificate and asks it to show a PIN. Any TV
     * certificate is taken here: the secret answered later binds it.
     */
    public SSLSocket startPairing(InetAddress host, int port, String clientName) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(getKeyManagers(), new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("Not a server");
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, new SecureRandom());
        SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
        // The handshake runs first, so finishPairing can read the TV's certificate from the
        // session.
        socket.startHandshake();
        OutputStream out = socket.getOutputStream();
        // Payload: marker 0, the name's length and its UTF-8 bytes.
        out.write(new Smartic_MessageEncoder().encodeText(Smartic_Packets.PAIRING_REQUEST, clientName));
        out.flush();
        return socket;
    }

    /**
     * Answers the PIN on the pairing connection and closes it. The PIN is hexadecimal: its first
     * byte is a check on the secret, the rest is the nonce.
     *
     * @return whether the TV accepted the secret; its certificate is then trusted
     */
    public boolean finishPairing(SSLSocket socket, String pin) throws IOException, CertificateException {
        try {
            // The certificate from the handshake in startPairing. It is the one stored if pairing
            // succeeds.
            X509Certificate tv = (X509Certificate) socket.getSession().getPeerCertificates()[0];
            // Needs at least a check byte and one nonce byte, and whole byte pairs. Example:
            // "A1B2C3" gives the check 0xA1 and the nonce {0xB2, 0xC3}.
            if (pin.length() < 4 || pin.length() % 2 != 0) {
                return false;
            }
            byte[] code = new byte[pin.length() / 2];
            for (int i = 0; i < code.length; i++) {
                // A pair that is not hexadecimal throws NumberFormatException, which is treated
                // below as a wrong PIN.
                code[i] = (byte) Integer.parseInt(pin.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] secret = pairingSecret(certificate, tv, Arrays.copyOfRange(code, 1, code.length));
            // A mistyped PIN is usually refused here, without sending anything to the TV.
            if (secret[0] != code[0]) {
                return false;
            }
            OutputStream out = socket.getOutputStream();
            out.write(new Smartic_MessageEncoder().encodeBytes(Smartic_Packets.PAIRING_SECRET, secret));
            out.flush();
            byte[] reply = new byte[16];
            // The answer must be 5 bytes long, with PAIRING_RESULT in byte 1 and 1 in byte 4.
            if (SmartPacketReader.readPacket(socket.getInputStream(), reply) != 5
                    || reply[1] != Smartic_Packets.PAIRING_RESULT || reply[4] != 1) {
                return false;
            }
            // The TV is trusted only after it has accepted the secret.
            pairedDir.mkdirs();
            Files.write(pairedFile(tv).toPath(), tv.getEncoded());
            return true;
        } catch (NumberFormatException e) {
            return false;
        } finally {
            // The socket is closed on every path, including the early returns and exceptions.
            socket.close();
        }
    }

    /**
     * SHA-256 over the client's RSA modulus and exponent, the TV's modulus and exponent, then the
     * nonce; each number as its big-endian bytes without leading zeros.
     */
    public static byte[] pairingSecret(X509Certificate client, X509Certificate tv, byte[] nonce) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Client first, then TV. Swapping them gives a different secret.
            for (X509Certificate certificate : new X509Certificate[]{client, tv}) {
                RSAPublicKey key = (RSAPublicKey) certificate.getPublicKey();
                digest.update(unsigned(key.getModulus()));
                digest.update(unsigned(key.getPublicExponent()));
            }
            digest.update(nonce);
            return digest.digest();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        int start = 0;
        // Drops the leading 0 that toByteArray adds when the top bit is set, and keeps at least
        // one byte. Example: 65537 stays 01 00 01, and a 2048-bit modulus goes from 257 bytes to
        // 256.
        while (start < bytes.length - 1 && bytes[start] == 0) {
            start++;
        }
        return Arrays.copyOfRange(bytes, start, bytes.length);
    }
}
