/*
 * Scans QR codes with the back camera. initData opens and configures the camera and registers this
 * activity as preview callback; initAction adds the surface callback, and surfaceCreated starts
 * the preview. Each preview frame is decoded in onPreviewFrame. The first successful decode, or
 * any camera failure, goes through finishWithResult, which releases the camera before returning an
 * intent. The result code is always RESULT_OK, so callers must read result_type.
 */
package com.talralor.tianjinpro.utils.lib_zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talralor.tianjinpro.R;
import com.talralor.tianjinpro.base.BaseActivity;

import java.io.IOException;
import java.util.List;

/**
 * 二维码扫描：打开后置摄像头，逐帧解码预览画面，读到二维码后返回
 * result_type=1 和 result_string；摄像头打不开时返回 result_type=2。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView previewView;
    private Camera camera;
    /**
     * Read from the parameters during setup and used to size every frame, so it must match the
     * preview that is actually running.
     */
    private Camera.Size previewSize;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected int getContentLayout() {
        return R.layout.activity_capture;
    }

    @Override
    protected void initGui() {
        previewView = findViewById(R.id.preview_view);
    }

    @Override
    protected void initData() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        // Camera.open() gives null when the device has no back camera.
        if (camera == null) {
            finishWithResult(2, null);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is set only when the camera lists it; otherwise the default
        // focus mode is kept.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        previewSize = parameters.getPreviewSize();
        // Rotates only the on-screen preview; frame bytes keep the sensor orientation, which QR
        // decoding tolerates.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
    }

    @Override
    protected void initAction() {
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // camera is null when initData has already failed and finished.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finishWithResult(2, null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the preview but keeps the camera; release happens in finishWithResult or
        // onDestroy.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * 预览帧（NV21）：只用亮度部分解码，没有二维码时等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // NV21 starts with a width×height luminance plane, which is all the binarizer needs; e.g.
        // a 1280×720 frame gives 921,600 luminance bytes out of 1,382,400.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            finishWithResult(1, result.getText());
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            // Clears decoder state so the next frame starts fresh, whether or not this one
            // decoded.
            reader.reset();
        }
    }

    /**
     * 返回扫描结果并关闭页面
     *
     * @param type 1 成功，2 失败
     * @param text 二维码内容
     */
    private void finishWithResult(int type, String text) {
        // Released first: clearing the preview callback stops later frames from calling
        // finishWithResult again.
        releaseCamera();
        Intent intent = new Intent();
        intent.putExtra("result_type", type);
        intent.putExtra("result_string", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // releaseCamera does nothing after an earlier release, so this only acts when the screen
        // is left without a result.
        releaseCamera();
        super.onDestroy();
    }
}
