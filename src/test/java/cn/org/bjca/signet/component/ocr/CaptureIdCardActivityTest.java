/*
 * Drives CaptureIdCardActivity under Robolectric with generated camera JPEGs and checks the map it
 * hands to resultCallback; each JPEG has a QR code carrying the card's fields inside the guide
 * frame. start() installs the callback, builds the activity and fires surfaceCreated on the
 * preview's holders, and only then reads the activity's camera, so shoot() must come after
 * start(). Each shot stops the preview, passes the JPEG to pictureCallback and drains the main
 * looper. Afterwards either result is filled and the camera released, or a toast shows and preview
 * plus autofocus restart while result stays null.
 */
package cn.org.bjca.signet.component.ocr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talralor.tianjinpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;

import cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivity;
import cn.org.bjca.signet.component.ocr.constant.CardSide;

@RunWith(RobolectricTestRunner.class)
public class CaptureIdCardActivityTest {
    /**
     * Ends in "NUM=" so each test appends the ID number; the accepted number ends in 5, and one
     * differing only in that last digit is rejected.
     */
    static final String INFO = "NAME=张三\nSEX=男\nFOLK=汉\nBIRTHDAY=19900307\nADDRESS=天津市和平区\nNUM=";
    /**
     * Fields of the reverse side; shot when the portrait side is expected, they are refused.
     */
    static final String FLAG = "ISSUE=天津市公安局和平分局\nPERIOD=2010.03.07-2030.03.07";
    /**
     * Filled only by the callback, so null means no capture has finished; assertRestarted relies
     * on that.
     */
    HashMap<String, String> result;
    CaptureIdCardActivity activity;
    Camera camera;

    /** A portrait photo with the card's QR code (none for null) in the guide frame, as the camera's JPEG. */
    static byte[] photo(String text) throws Exception {
        // Null text gives an all-clear matrix, so the photo carries no code; otherwise the QR is
        // encoded as UTF-8 so the Chinese values survive the round trip.
        BitMatrix m = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap b = Bitmap.createBitmap(1000, 1600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        // Module (x, y) lands on pixel (150+x, 500+y), so the code fills columns 150 to 449 and
        // rows 500 to 799 of the 1000x1600 portrait, inside the crop the activity reads.
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                if (m.get(x, y)) b.setPixel(150 + x, 500 + y, Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90, the form in which a picture callback receives its data.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    void start(String side) {
        // The callback is static, so it is set again before every build; otherwise a map would go
        // to a previous test's lambda.
        CaptureIdCardActivity.resultCallback = map -> result = map;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureIdCardActivity.class)
                .putExtra(CaptureIdCardActivity.CARD_SIDE, side);
        activity = Robolectric.buildActivity(CaptureIdCardActivity.class, intent).setup().get();
        SurfaceView preview = activity.findViewById(R.id.ocr_preview);
        // The fake holder's callbacks are fired by hand, so the activity's surfaceCreated handling
        // runs and its camera exists before it is read below.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(preview.getHolder());
        camera = activity.camera;
    }

    /** The camera stops its preview and hands over the JPEG. */
    void shoot(String text) throws Exception {
        // Stopping first means a later isPreviewing check can only pass if the activity restarted
        // the preview itself.
        camera.stopPreview();
        activity.pictureCallback.onPictureTaken(photo(text), camera);
        // Runs what the activity posted to the main thread: the toast, the restart or the result
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String side() {
        return ((TextView) activity.findViewById(R.id.ocr_side)).getText().toString();
    }

    void assertRestarted(String toast) {
        // Checks the toast text, then resets the toasts so the next check sees only a fresh one.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ShadowCamera c = shadowOf(camera);
        // Previewing together with a requested autofocus shows capture started over.
        assertTrue(c.isPreviewing() && c.hasRequestedAutoFocus());
        assertNull(result);
    }

    @Test
    public void infoSideGivesFieldsAndImages() throws Exception {
        start(CardSide.INFO_SIDE);
        // The label names the side being asked for.
        assertEquals("人像面", side());
        shoot(INFO + "120101199003071235");
        assertEquals("张三", result.get("USER_NAME"));
        assertEquals("男", result.get("USER_SEX"));
        assertEquals("汉", result.get("USER_FOLK"));
        assertEquals("19900307", result.get("USER_BIRTHDAY"));
        assertEquals("天津市和平区", result.get("USER_ADDRESS"));
        assertEquals("120101199003071235", result.get("USER_ID_CARD_NUMBER"));
        // the side image: the square around the 800x480 guide frame of the 1000x1600 photo
        byte[] jpeg = Base64.decode(result.get("USER_ID_CARD_INFOSIDE_IMGBASE64"), Base64.DEFAULT);
        Bitmap side = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(800, side.getWidth());
        assertEquals(800, side.getHeight());
        assertNotNull(result.get("USER_ID_CARD_HEAD_IMGBASE64"));
        // Success code; the cancel path below gives a different one.
        assertEquals("0x00000000", result.get("ERR_CODE"));
        // On success the camera is released and the activity closes.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bothSidesCompleteOneMap() throws Exception {
        // With BOTH_SIDE the first shot keeps the portrait fields without calling back, switches
        // the label and resumes preview; the second shot adds the reverse fields to that same map.
        start(CardSide.BOTH_SIDE);
        shoot(INFO + "120101199003071235");
        assertNull(result);
        assertEquals("国徽面", side());
        assertTrue(shadowOf(camera).isPreviewing());
        shoot(FLAG);
        assertEquals("张三", result.get("USER_NAME"));
        assertEquals("天津市公安局和平分局", result.get("USER_ID_CARD_ISSUE"));
        assertEquals("2010.03.07-2030.03.07", result.get("USER_ID_CARD_PERIOD"));
        assertNotNull(result.get("USER_ID_CARD_FLAGSIDE_IMGBASE64"));
        assertEquals("0x00000000", result.get("ERR_CODE"));
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkedMistakesRestartCaptureAndCancelEnds() throws Exception {
        start(CardSide.INFO_SIDE);
        // Focused; the camera gives no picture data.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertRestarted("拍照数据获取失败，请手动对焦");
        shoot(null); // nothing readable on the photo
        assertRestarted("辨识失败,请重新拍摄");
        // Same card, last digit 4 instead of 5: rejected.
        shoot(INFO + "120101199003071234");
        assertRestarted("辨识失败,请重新拍摄");
        // A digit in the name is rejected, as are a leading dot (next shot) and a trailing dot
        // (the one after).
        shoot(INFO.replace("张三", "张3") + "120101199003071235");
        assertRestarted("辨识失败,请重新拍摄");
        shoot(INFO.replace("张三", "·买买提") + "120101199003071235");
        assertRestarted("辨识失败,请重新拍摄");
        shoot(INFO.replace("张三", "阿依古丽·") + "120101199003071235");
        assertRestarted("辨识失败,请重新拍摄");
        // A reverse-side photo while the portrait side is expected asks for the front.
        shoot(FLAG);
        assertRestarted("拍摄正面照");
        // The back button ends capture with its own ERR_CODE, releases the camera and finishes.
        activity.findViewById(R.id.ocr_back).performClick();
        assertEquals("0x11000001", result.get("ERR_CODE"));
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        // A name whose parts are joined by the separator dot is read.
        result = null;
        start(CardSide.INFO_SIDE);
        shoot(INFO.replace("张三", "阿依古丽·买买提") + "120101199003071235");
        assertEquals("阿依古丽·买买提", result.get("USER_NAME"));
        assertEquals("0x00000000", result.get("ERR_CODE"));
    }
}
