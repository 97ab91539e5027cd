package com.talrilia.ypc.librelated.bwsocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Talks to the Wi-Fi camera over TCP, one connection per request, on a worker thread. The format
 * is plain text: the request is one line (GET_INFO, READ_FLASH or WRITE_FLASH hex); the reply is
 * a status line such as "200 OK", then "Key: value" lines (VERSION and SSID for the info, DATA as
 * hex for a flash read), and ends when the camera closes the connection.
 */
public class BWSocket {

    /** Called on the request's worker thread. */
    public interface BWSocketCallback {
        void didConnectToHost(String url, int port);

        /** The reply: "statusCode" (e.g. "200") and its "Key: value" lines. */
        void didGetInformation(HashMap<String, String> result);

        /** After each request, also when connecting failed. */
        void didDisconnectFromHost();
    }

    private static final BWSocket sInstance = new BWSocket();
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private volatile BWSocketCallback mCallback;
    private volatile String mHost = "192.168.1.1";
    private volatile int mPort = 8080;

    public static BWSocket getInstance() {
        return sInstance;
    }

    public void setCallback(BWSocketCallback callback) {
        mCallback = callback;
    }

    /** The camera's address: 192.168.1.1:8080 unless set (runs here point it at 127.0.0.1). */
    public void setAddress(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void getInfo() {
        request("GET_INFO");
    }

    public void readFlash() {
        request("READ_FLASH");
    }

    public void writeFlash(String hex) {
        request("WRITE_FLASH " + hex);
    }

    private void request(final String line) {
        final String host = mHost;
        final int port = mPort;
        new Thread() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    mCallback.didConnectToHost(host, port);
                    OutputStream out = socket.getOutputStream();
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                            StandardCharsets.UTF_8));
                    HashMap<String, String> result = new HashMap<>();
                    String status = in.readLine();
                    if (status != null) {
                        result.put("statusCode", status.split(" ")[0]);
                    }
                    for (String s = in.readLine(); s != null; s = in.readLine()) {
                        int colon = s.indexOf(": ");
                        if (colon > 0) {
                            result.put(s.substring(0, colon), s.substring(colon + 2));
                        }
                    }
                    mCallback.didGetInformation(result);
                } catch (IOException e) {
                    // No camera answered, or its reply broke off: only the disconnect is reported.
                }
                mCallback.didDisconnectFromHost();
            }
        }.start();
    }
}
