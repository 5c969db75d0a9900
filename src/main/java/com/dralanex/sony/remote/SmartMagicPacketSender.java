package com.dralanex.sony.remote;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Sends Wake-on-LAN packets as a UDP broadcast.
 */
public class SmartMagicPacketSender {

    public static void sendMagicPacket(String macString) {

        sendMagicPacket(macString, 9); // PORTA PADRÃO DO WAKE-ON-LAN
    }

    public static void sendMagicPacket(String macString, int port) {

        byte[] macBytes = macToBytes(macString); // CONVERSÃO PARA BYTES DO MAC ADRESS
        byte[] bytes = buildMagicPayload(macBytes); // MONTANDO O MAGIC PACKET
        DatagramPacket packet = new DatagramPacket(bytes, bytes.length,
                new InetSocketAddress(System.getProperty("sony.wol.address", "255.255.255.255"), port)); // PACOTE UDP PARA O ENDEREÇO DE BROADCAST (A PROPRIEDADE sony.wol.address O TROCA)
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            socket.setBroadcast(true); // ATIVANDO O MODO BROADCAST
            socket.send(packet); // ENVIA O MAGIC PACKET
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            socket.close(); // FECHANDO O SOCKET
        }
    }

    /**
     * MONTA O MAGIC PACKET: 6 BYTES 0xFF SEGUIDOS DO MAC REPETIDO 16 VEZES
     *
     * @param macBytes BYTES DO MAC ADRESS
     */
    protected static byte[] buildMagicPayload(byte[] macBytes) {
        // The size is 6 + 16 × MAC length. For the 6-byte input from macToBytes, that is 6 + 96
        // = 102 bytes.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[6 + 16 * macBytes.length]); // TAMANHO DO MAGIC PACKET PARA OS BYTES DO MAC ADRESS
        int i;
        for (i = 0; i < 6; i++)
            buffer.put((byte) 0xFF); //PRECISA DE 6 BYTES PREENCHIDOS POR 0xFF
        /** REAPETINDO (16 VEZES), OS ENDEREÇOS CORRESPONDENTES SEGUIDOS **/
        while (buffer.remaining() >= macBytes.length) {
            buffer.put(macBytes);
        }
        return buffer.array();
    }

    /**
     * @param macString MAC ADRESS (SEPARADORES '-', ':' OU ESPAÇO)
     * @return OS 6 BYTES DO MAC ADRESS (CADA PAR DE CARACTERES HEXADECIMAIS É UM BYTE)
     */
    protected static byte[] macToBytes(String macString) {
        final char[] macChars = macString.replaceAll("[\\-: ]", "").toCharArray(); // REMOVENDO OS SEPARADORES
        Log.d("Char", Arrays.toString(macChars));
        // Separators are stripped first, so "AA:BB:CC:DD:EE:FF" passes with 12 characters. Any
        // other count throws.
        if (macChars.length != 12) {
            throw new IllegalArgumentException("Illegal length mac address: " + macString);
        }
        final byte[] macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(new String(macChars, 2 * i, 2), 16);
        }
        return macBytes;
    }
}
