/*
 * Captures one side of an ID card in a full-screen portrait view. onCreate reads the side from the
 * intent and shows the matching label and guide frame. The SurfaceView callback opens the camera
 * and starts preview plus autofocus. Focus and picture results are not handled inside the camera
 * callbacks; they are posted to handler as numeric messages. Every exit goes through
 * finishWithResult, which releases the camera, fills resultMap and reports it once to the static
 * resultCallback before finishing, so resultCallback must be non-null by then.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.idcard.CardOcrEngine;
import com.idcard.TStatus;
import com.talralor.tianjinpro.R;

import java.io.IOException;
import java.util.HashMap;

import cn.org.bjca.signet.component.ocr.constant.CardSide;
import cn.org.bjca.signet.component.ocr.constant.ResultCodes;
import cn.org.bjca.signet.component.ocr.util.FieldValidator;
import cn.org.bjca.signet.component.ocr.util.ImageUtils;

/**
 * @描述 拍摄身份证并识别. The intent extra CARD_SIDE names the side (a CardSide value); the result
 * goes to the static resultCallback.
 */

public class CaptureIdCardActivity extends Activity implements SurfaceHolder.Callback {
    public static final String CARD_SIDE = "cardSide";

    /**
     * 识别结果回调: resultMap holds ERR_CODE and ERR_MSG, and the fields read when ERR_CODE is
     * 0x00000000.
     */
    public interface ResultCallback {
        void onResult(HashMap<String, String> resultMap);
    }

    /**
     * Set by the caller before launching; being static, it stays set for later launches as well.
     */
    public static ResultCallback resultCallback;
    static Bitmap croppedBitmap;

    public Camera camera;
    boolean canTakePicture;
    /**
     * True between startPreview and either a picture being taken or release; releaseCamera calls
     * stopPreview only while it is set.
     */
    boolean previewActive;
    Bitmap capturedBitmap;
    CardOcrEngine ocrEngine = new CardOcrEngine();
    TStatus ocrStatus;
    String cardSide;
    boolean capturingInfoSide;
    /**
     * Reused on the finish path: finishWithResult adds ERR_CODE and ERR_MSG on top of any fields
     * put in earlier.
     */
    HashMap<String, String> resultMap = new HashMap<>();
    TextView titleLabel;
    TextView sideLabel;
    TextView confirmLabel;
    View infoSideGuide;
    View flagSideGuide;
    /**
     * The camera callbacks only post messages to this handler and never do the work themselves.
     */
    private final CaptureHandler handler = new CaptureHandler(this);

    /** 对焦成功即拍照, 失败则换 alternateFocusCallback 再对焦 */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            handler.sendEmptyMessage(success ? 222 : 111);
        }
    };

    /** 对焦成功即拍照, 失败则换回 autoFocusCallback 再对焦 */
    Camera.AutoFocusCallback alternateFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            handler.sendEmptyMessage(success ? 222 : 110);
        }
    };

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };

    /** 相机交回的 JPEG 数据交给 CaptureHandler 识别, 没有数据时为 null */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // takePicture leaves the preview stopped, so the flag is cleared here; otherwise
            // releaseCamera would call stopPreview a second time.
            previewActive = false;
            handler.obtainMessage(333, data == null || data.length == 0 ? null : data).sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait to match the fixed 90-degree display orientation set in
        // surfaceCreated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_capture_idcard);
        cardSide = getIntent().getStringExtra(CARD_SIDE);
        // Any value other than FLAG_SIDE starts on the portrait side, including a missing extra or
        // BOTH_SIDE.
        capturingInfoSide = !CardSide.FLAG_SIDE.equals(cardSide);
        titleLabel = findViewById(R.id.ocr_title);
        sideLabel = findViewById(R.id.ocr_side);
        confirmLabel = findViewById(R.id.ocr_confirm);
        infoSideGuide = findViewById(R.id.ocr_info_guide);
        flagSideGuide = findViewById(R.id.ocr_flag_guide);
        sideLabel.setText(capturingInfoSide ? "人像面" : "国徽面");
        // Only one guide frame is visible: the portrait one for the info side, the emblem one
        // otherwise.
        infoSideGuide.setVisibility(capturingInfoSide ? View.VISIBLE : View.INVISIBLE);
        flagSideGuide.setVisibility(capturingInfoSide ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.ocr_back).setOnClickListener(new ButtonClickListener(this));
        ((SurfaceView) findViewById(R.id.ocr_preview)).getHolder().addCallback(this);
    }

    /**
     * 打开后置相机, 预览并对焦. A camera that cannot be opened ends capture with 0x11000002.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // On a device without a back camera, open() returns null and the next call throws; the
            // catch turns that into 0x11000002.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            Point size = ImageUtils.getPreviewSize(camera, this);
            parameters.setPreviewSize(size.x, size.y);
            camera.setParameters(parameters);
            // 竖屏预览
            camera.setDisplayOrientation(90);
            // The preview display needs the surface, which is why the camera is opened here and
            // not in onCreate.
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            finishWithResult("0x11000002", "");
            // Returning here skips restartCapture, which would otherwise call startPreview on the
            // camera that finishWithResult has just set to null.
            return;
        }
        restartCapture();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Leaving the screen frees the camera; a new surface opens it again through
        // surfaceCreated.
        releaseCamera();
    }

    /**
     * 恢复预览并重新对焦
     */
    void restartCapture() {
        // autoFocus is only valid while a preview is running, so startPreview must come first.
        camera.startPreview();
        canTakePicture = true;
        previewActive = true;
        camera.autoFocus(autoFocusCallback);
    }

    /**
     * 释放相机, 把结果码和说明 (message, or the code's own when empty) 交给 resultCallback 并结束
     */
    void finishWithResult(String code, String message) {
        // The camera is released before the result is reported, so the receiver gets control with
        // the camera already free.
        releaseCamera();
        resultMap.put("ERR_CODE", code);
        // Example: ("0x11000002", "") stores the camera-open message from ResultCodes; an unlisted
        // code with an empty message stores null.
        resultMap.put("ERR_MSG", FieldValidator.isEmpty(message) ? ResultCodes.ERROR_MESSAGES.get(code) : message);
        resultCallback.onResult(resultMap);
        finish();
    }

    private void releaseCamera() {
        // Returns early once released, so surfaceDestroyed after finishWithResult does nothing.
        if (camera == null) {
            return;
        }
        if (previewActive) {
            camera.stopPreview();
            previewActive = false;
        }
        camera.release();
        camera = null;
    }
}
