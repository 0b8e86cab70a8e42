/*
 * Runs one scan per visit to the screen. Once the preview surface exists, the camera opens, one
 * preview frame at a time goes to a background HandlerThread for decoding, and each answer comes
 * back to the main-thread resultHandler. A failed frame asks for the next frame, so only one frame
 * is in flight at a time. Each focus result schedules another focus 1.5 s later. The scanning flag
 * is set in initCamera and cleared in onPause and handleDecode, and it gates every step so late
 * messages are dropped.
 */
package com.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.camera.CameraManager;
import com.zxing.view.ViewfinderView;

import im.fenqi.android.R;
import im.fenqi.android.utils.LogUtils;

import java.io.IOException;

/**
 * Code scanner. Once the preview surface exists it opens the camera, hands preview frames one at
 * a time to a decoding thread and keeps the camera focusing. The first frame that decodes ends the
 * activity with RESULT_OK and the decoded text in the extra "result". Subclasses may use their own
 * layout and return its views from b() and getViewfinderView().
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureActivity";

    /**
     * MSG_DECODE and MSG_QUIT go to decodeHandler on the decode thread; the other codes go to
     * resultHandler on the main thread.
     */
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;
    private static final int MSG_AUTO_FOCUS = 4;
    private static final int MSG_QUIT = 5;

    /**
     * Gap between the end of one focus and the start of the next.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to choose between
     * starting the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Set and cleared only on the main thread, where resultHandler and autoFocusTask also run, so
     * no synchronisation is needed.
     */
    private boolean scanning;
    /**
     * Null while no decode thread runs. startDecodeThread creates one only when this is null, and
     * onPause clears it so the next initCamera starts a fresh thread.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * decode uses this reader on the decode thread and resets it after every frame.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    /**
     * Runs on the main thread: decode results and focus results come back here.
     */
    private final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DECODE_SUCCEEDED:
                    // A result that arrives after onPause, or after an earlier success, is
                    // ignored, so handleDecode finishes the activity once.
                    if (scanning) {
                        handleDecode((Result) msg.obj);
                    }
                    break;
                case MSG_DECODE_FAILED:
                    // Not found in this frame: the next frame is asked for.
                    if (scanning) {
                        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
                    }
                    break;
                case MSG_AUTO_FOCUS:
                    // Focus again a little later, for as long as the scan runs.
                    if (scanning) {
                        // The Boolean in msg.obj is not checked; the camera refocuses whether or
                        // not the last focus succeeded.
                        postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
                    }
                    break;
            }
        }
    };

    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (scanning) {
                CameraManager.get().requestAutoFocus(resultHandler, MSG_AUTO_FOCUS);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any CameraManager.get(); later calls keep the existing manager.
        CameraManager.init(getApplication());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.zxing_capture);
        hasSurface = false;
    }

    /**
     * The preview surface.
     */
    protected SurfaceView b() {
        return (SurfaceView) findViewById(R.id.preview_view);
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    public ViewfinderView getViewfinderView() {
        return (ViewfinderView) findViewById(R.id.viewfinder_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses may override b() to supply their own surface.
        SurfaceHolder surfaceHolder = b().getHolder();
        // When the surface survived the pause, surfaceCreated will not fire again, so the camera
        // must be opened here.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Older platforms need push buffers to show a camera preview; newer ones set this
            // themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag and pending messages first means that no focus or frame request
        // reaches the camera after it is released.
        scanning = false;
        resultHandler.removeCallbacksAndMessages(null);
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        if (decodeHandler != null) {
            // MSG_QUIT is queued behind any pending MSG_DECODE, so the thread finishes that frame
            // first. Its result is then dropped because scanning is false.
            decodeHandler.sendEmptyMessage(MSG_QUIT);
            decodeHandler = null;
            decodeThread = null;
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            CameraManager.get().configSurfaceView(b());
        } catch (IOException e) {
            // On failure nothing else starts: no decode thread, no preview and scanning stays
            // false.
            LogUtils.e(TAG, "open camera failed: " + e.toString());
            return;
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "open camera failed: " + e.toString());
            return;
        }
        // Order matters: requestPreviewFrame needs decodeHandler to exist, and CameraManager
        // ignores frame and focus requests until startPreview has run.
        startDecodeThread();
        scanning = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        CameraManager.get().requestAutoFocus(resultHandler, MSG_AUTO_FOCUS);
        ViewfinderView viewfinderView = getViewfinderView();
        // A subclass layout may have no viewfinder.
        if (viewfinderView != null) {
            viewfinderView.drawViewfinder();
        }
    }

    private void startDecodeThread() {
        // Guards against a second thread if initCamera runs twice without an onPause in between.
        if (decodeThread == null) {
            decodeThread = new HandlerThread("DecodeThread");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_DECODE: {
                            // arg1 and arg2 carry the preview width and height set by
                            // CameraManager.requestPreviewFrame.
                            Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                            if (result != null) {
                                // Every frame produces exactly one reply, which either ends the
                                // scan or asks for the next frame.
                                resultHandler.obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
                            } else {
                                resultHandler.sendEmptyMessage(MSG_DECODE_FAILED);
                            }
                            break;
                        }
                        case MSG_QUIT:
                            getLooper().quit();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Decodes one preview frame in the camera's YUV (NV21) layout, whose first width x height
     * bytes are the luminance. Returns null when the frame holds no readable code.
     */
    public Result decode(byte[] data, int width, int height) {
        // The luminance plane alone needs width × height bytes. For example, 640×480 needs at
        // least 307200 bytes. A shorter buffer is treated as having no code.
        if (data == null || data.length < width * height) {
            return null;
        }
        // Uses the whole frame from (0, 0) without a horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return multiFormatReader.decode(bitmap);
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the reader's state after each frame, whether decoding succeeded or not.
            multiFormatReader.reset();
        }
    }

    /**
     * Ends the scan with the decoded text as the activity's result.
     */
    protected void handleDecode(Result result) {
        // Cleared first so that any decode or focus messages still queued are ignored while the
        // activity finishes.
        scanning = false;
        String text = result.getText();
        LogUtils.d(TAG, "decoded: " + text);
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ignores a repeated surfaceCreated so the camera is opened only once per surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released in onPause, not here. The next onResume waits for surfaceCreated
        // again.
        hasSurface = false;
    }
}
