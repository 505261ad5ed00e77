/*
 * Opens the default camera on a preview surface and runs each preview frame through a ZXing QR
 * reader until one decodes. It then returns the text as the "code" extra with RESULT_OK and
 * finishes. The camera opens when the surface is created, or on resume if the surface already
 * exists. It is released on pause, on destroy or when the surface goes away. A non-null mCamera
 * marks an open camera and keeps start and stop from running twice. If the camera cannot be
 * opened, the screen shows a short message and closes.
 */
package com.melnovex.smartlock.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fastlib.utils.N;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melnovex.smartlock.R;

/**
 * 扫描二维码：后置摄像头预览，识别成功后以"code"返回文本
 */
public class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera mCamera;
    /**
     * Read once when the camera opens; every frame is interpreted with these dimensions.
     */
    private Camera.Size mPreviewSize;
    private SurfaceHolder mHolder;
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_capture);
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a surface, the camera waits for surfaceCreated to start it.
        if (mHolder != null)
            startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopCamera();
        super.onDestroy();
    }

    private void startCamera() {
        if (mCamera != null)
            return;
        try {
            // Camera.open with no id opens the first back-facing camera and returns null if there
            // is none. The next line then throws, and the catch below handles it.
            mCamera = Camera.open();
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            // Rotates only the on-screen preview for portrait; the bytes passed to onPreviewFrame
            // stay in the sensor's orientation.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases a camera that opened before a later step failed.
            stopCamera();
            N.showShort(this, "无法打开相机");
            finish();
        }
    }

    private void stopCamera() {
        if (mCamera == null)
            return;
        // The callback is cleared before release so that no frame arrives for a released camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    /**
     * 每帧NV21数据的亮度部分交给ZXing识别二维码
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview format stays at its default NV21, whose first width*height bytes are the
        // luminance plane. For a 640 by 480 preview that is the first 307,200 bytes; the chroma
        // bytes after them are ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        try {
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            // Stopping first keeps later frames from being decoded again before finish takes
            // effect.
            stopCamera();
            setResult(RESULT_OK, new Intent().putExtra("code", result.getText()));
            finish();
        } catch (ReaderException e) {
            // 本帧没有可识别的二维码，等下一帧
        } finally {
            // Runs after every attempt, whether it succeeded or not, so each frame starts with a
            // fresh reader.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the holder makes a later onResume wait for a new surface instead of using the
        // destroyed one.
        mHolder = null;
        stopCamera();
    }
}
