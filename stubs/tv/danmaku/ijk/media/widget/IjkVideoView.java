// Stand-in for the ijkplayer fork's tv.danmaku.ijk.media.widget.IjkVideoView (native player, not available
// here). It makes no network connection: whatever the video path, it plays the stand-in Wi-Fi camera
// (StandInWifiCamera) when one is streaming, and fails as a failed connect would when none is. A recording is
// the pictures received meanwhile one after another in a file named ".mp4" (no real encoding).
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.StandInWifiCamera;

public class IjkVideoView extends FrameLayout {

    /** The player's listeners. */
    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView view);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView view, int what, int extra);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView view, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView view, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView view, int errCode, String savePath);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView view, int err, String savePath);
        }

        interface OnInsertVideoListener {
            void onInsertVideo(IjkVideoView view, int insertType);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView view, byte[] data, int width, int height, int pixelFormat);
        }

        interface OnReceivedOriginalDataListener {
            void onReceivedOriginalData(IjkVideoView view, byte[] data, int width, int height, int pixelFormat,
                                        int v2, int degree);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView view);
        }
    }

    /** Time between two pictures of the stream. */
    private static final long FRAME_INTERVAL_MS = 150;
    /** What onError reports for a camera that cannot be reached: MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO. */
    private static final int ERROR_WHAT = 1;
    private static final int ERROR_EXTRA = -1004;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private IVideoView.OnPreparedListener mOnPrepared;
    private IVideoView.OnErrorListener mOnError;
    private IVideoView.OnReceivedRtcpSrDataListener mOnRtcpSrData;
    private IVideoView.OnRecordVideoListener mOnRecordVideo;
    private IVideoView.OnReceivedOriginalDataListener mOnOriginalData;
    private volatile boolean mOutputOriginal;
    /** The thread playing the stream; null while stopped. */
    private volatile Thread mStream;
    private FileOutputStream mRecord;
    private String mRecordPath;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in draws nothing on the view: the pictures go to the listeners. */
    public void setRender(int render) {
    }

    public void setAspectRatio(int aspectRatio) {
    }

    public void setOptions(IjkMpOptions options) {
    }

    /** Taken and not contacted: the stand-in camera is played whatever the address. */
    public void setVideoPath(String path) {
    }

    /** Plays the stand-in camera when one is streaming (onPrepared), else reports onError. */
    public void start() {
        final StandInWifiCamera camera = StandInWifiCamera.current();
        if (camera == null || !camera.isStreaming()) {
            postError();
            return;
        }
        Thread stream = new Thread() {
            @Override
            public void run() {
                stream(camera);
            }
        };
        stream.setDaemon(true);
        mStream = stream;
        onMain(new Runnable() {
            @Override
            public void run() {
                mOnPrepared.onPrepared(IjkVideoView.this);
            }
        });
        stream.start();
    }

    /** Passes the camera's key packets and, while asked to, its pictures on until playback stops. */
    private void stream(StandInWifiCamera camera) {
        try {
            while (mStream == Thread.currentThread()) {
                final byte[] key = camera.takeKey(FRAME_INTERVAL_MS);
                if (!camera.isStreaming()) {
                    mStream = null;
                    postError();
                } else if (key != null) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            mOnRtcpSrData.onReceivedRtcpSrData(IjkVideoView.this, key);
                        }
                    });
                } else {
                    sendPicture(camera.nextFrame(), camera.getAngle());
                }
            }
        } catch (InterruptedException e) {
            mStream = null;
        }
    }

    private void sendPicture(final byte[] jpeg, final int angle) {
        synchronized (this) {
            if (mRecord != null) {
                try {
                    mRecord.write(jpeg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (mOutputOriginal) {
            final BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
            onMain(new Runnable() {
                @Override
                public void run() {
                    mOnOriginalData.onReceivedOriginalData(IjkVideoView.this, jpeg, size.outWidth, size.outHeight,
                            0, 0, angle);
                }
            });
        }
    }

    private void postError() {
        onMain(new Runnable() {
            @Override
            public void run() {
                mOnError.onError(IjkVideoView.this, ERROR_WHAT, ERROR_EXTRA);
            }
        });
    }

    private static void onMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    public void stopPlayback() {
        mStream = null;
    }

    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    public void stopBackgroundPlay() {
    }

    /** While true the camera's JPEG pictures go to OnReceivedOriginalDataListener. */
    public void setOutputOriginalVideo(boolean output) {
        mOutputOriginal = output;
    }

    /** Records the pictures received from now on to dir/name + ".mp4". */
    public void startRecordVideo(String dir, String name, int width, int height) {
        String path = dir + File.separator + name + ".mp4";
        new File(dir).mkdirs(); // as the UVC stand-in: a first recording may come before any photo made the folder
        synchronized (this) {
            try {
                mRecord = new FileOutputStream(path);
                mRecordPath = path;
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mOnRecordVideo.onRecordVideo(this, -1, path);
    }

    /** Closes the recording and reports its path (err 0), on the caller's thread. */
    public void stopRecordVideo() {
        FileOutputStream record;
        synchronized (this) {
            record = mRecord;
            mRecord = null;
        }
        if (record == null) {
            return;
        }
        try {
            record.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOnRecordVideo.onRecordVideo(this, 0, mRecordPath);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener listener) {
        mOnError = listener;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener listener) {
        mOnRtcpSrData = listener;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener listener) {
        mOnRecordVideo = listener;
    }

    public void setOnReceivedOriginalDataListener(IVideoView.OnReceivedOriginalDataListener listener) {
        mOnOriginalData = listener;
    }

    /** The stand-in camera sends no user data. */
    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener listener) {
    }

    /** The stand-in takes no pictures itself. */
    public void setOnTookPictureListener(IVideoView.OnTookPictureListener listener) {
    }

    /** The stand-in inserts no video. */
    public void setOnInsertVideoListener(IVideoView.OnInsertVideoListener listener) {
    }

    /** The stand-in decodes no frames: the pictures go out as JPEG only. */
    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener listener) {
    }

    /** A live stream does not complete: when the camera stops, the player reports onError. */
    public void setOnCompletionListener(IVideoView.OnCompletionListener listener) {
    }
}
