// Stand-in for the Wi-Fi camera device itself (no such device here). Whoever plays the camera (tests, the start
// command) starts one with a model name (its SSID), a firmware version, JPEG pictures and an angle. It answers
// BWSocket's requests on 127.0.0.1 at an ephemeral port, keeps a 97-byte flash that starts blank, and streams
// its pictures and key packets to the IjkVideoView stand-in until stopped.
package tv.danmaku.ijk.media.player;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StandInWifiCamera {

    private static StandInWifiCamera sCurrent;

    private final String mModel;
    private final String mVersion;
    private final List<byte[]> mJpegs;
    private final int mAngle;
    private final ServerSocket mServer;
    private final LinkedBlockingQueue<byte[]> mKeys = new LinkedBlockingQueue<>();
    private volatile boolean mStopped;
    private byte[] mFlash = new byte[97];
    private int mNextFrame;

    private StandInWifiCamera(String model, String version, List<byte[]> jpegs, int angle) throws IOException {
        mModel = model;
        mVersion = version;
        mJpegs = jpegs;
        mAngle = angle;
        mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread server = new Thread() {
            @Override
            public void run() {
                serve();
            }
        };
        server.setDaemon(true);
        server.start();
    }

    /** Starts the camera (stopping the one before, if any). */
    public static synchronized StandInWifiCamera start(String model, String version, List<byte[]> jpegs, int angle)
            throws IOException {
        if (sCurrent != null) {
            sCurrent.stop();
        }
        sCurrent = new StandInWifiCamera(model, version, jpegs, angle);
        return sCurrent;
    }

    /** The camera streaming now, or null. */
    public static synchronized StandInWifiCamera current() {
        return sCurrent;
    }

    /** The BWSocket port on 127.0.0.1. */
    public int getPort() {
        return mServer.getLocalPort();
    }

    /** Presses a hardware key: the player passes the packet on (class at [4], name at [6]). */
    public void sendKey(byte actionClass, byte actionName) {
        mKeys.add(new byte[]{0x0F, 0x5A, 0x1E, 0x69, actionClass, 0, actionName});
    }

    /** Switches the camera off: it stops streaming and answering. */
    public void stop() {
        synchronized (StandInWifiCamera.class) {
            mStopped = true;
            if (sCurrent == this) {
                sCurrent = null;
            }
        }
        try {
            mServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** For the player stand-in: true until stop(). */
    public boolean isStreaming() {
        return !mStopped;
    }

    /** For the player stand-in: the next key packet, waiting up to timeoutMs; null when none came. */
    public byte[] takeKey(long timeoutMs) throws InterruptedException {
        return mKeys.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** For the player stand-in: the pictures in turn. */
    public synchronized byte[] nextFrame() {
        return mJpegs.get(mNextFrame++ % mJpegs.size());
    }

    /** For the player stand-in: the angle sent with each picture. */
    public int getAngle() {
        return mAngle;
    }

    /** One request line per connection; the reply ends when the camera closes it. */
    private void serve() {
        while (!mStopped) {
            try (Socket socket = mServer.accept()) {
                String request = new BufferedReader(new InputStreamReader(socket.getInputStream(),
                        StandardCharsets.UTF_8)).readLine();
                OutputStream out = socket.getOutputStream();
                out.write(answer(request).getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                // The server was closed by stop(), or a request broke off.
            }
        }
    }

    private synchronized String answer(String request) {
        if ("GET_INFO".equals(request)) {
            return "200 OK\nVERSION: " + mVersion + "\nSSID: " + mModel + "\n";
        }
        if ("READ_FLASH".equals(request)) {
            StringBuilder hex = new StringBuilder();
            for (byte b : mFlash) {
                hex.append(String.format("%02X", b));
            }
            return "200 OK\nDATA: " + hex + "\n";
        }
        if (request != null && request.startsWith("WRITE_FLASH ")) {
            String hex = request.substring(12).trim();
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            mFlash = data;
            return "200 OK\n";
        }
        return "400 Bad Request\n";
    }
}
