/*
 * Runs one portrait-side capture end to end and prints each key of the result map. Values over 99
 * characters, such as the base64 images, are printed only as their length. The order matters: the
 * callback is set before the activity is built, surfaceCreated is fired so the camera exists, the
 * JPEG is passed to pictureCallback, and the main looper is then drained, which is where the
 * callback runs.
 */
package cn.org.bjca.signet.component.ocr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talralor.tianjinpro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import cn.org.bjca.signet.component.ocr.activity.CaptureIdCardActivity;
import cn.org.bjca.signet.component.ocr.constant.CardSide;

/** README example: capture an ID card's portrait side and print the result map. */
@RunWith(RobolectricTestRunner.class)
public class OcrExample {
    @Test
    public void run() throws Exception {
        // A 5000-character value prints as "KEY = 5000 chars"; shorter ones print in full.
        CaptureIdCardActivity.resultCallback = map -> map.forEach((k, v) ->
                System.out.println(k + " = " + (v.length() > 99 ? v.length() + " chars" : v)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureIdCardActivity.class);
        intent.putExtra(CaptureIdCardActivity.CARD_SIDE, CardSide.INFO_SIDE);
        var activity = Robolectric.buildActivity(CaptureIdCardActivity.class, intent).setup().get();
        SurfaceView preview = activity.findViewById(R.id.ocr_preview);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(preview.getHolder());

        // a photo: the card's QR code, read by the engine stand-in
        String card = "NAME=张三\nSEX=男\nFOLK=汉\nBIRTHDAY=19900307\nADDRESS=天津市和平区\nNUM=120101199003071235";
        // UTF-8 so the Chinese values survive in the code.
        BitMatrix qr = new QRCodeWriter().encode(card, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap photo = Bitmap.createBitmap(1000, 1600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // One loop over 300*300 = 90000 modules, with i % 300 as x and i / 300 as y; i = 301 is
        // module (1, 1), drawn at pixel (151, 501).
        for (int i = 0; i < 90000; i++)
            if (qr.get(i % 300, i / 300)) photo.setPixel(150 + i % 300, 500 + i / 300, Color.BLACK);
        var jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

        // handed over as the camera does
        activity.pictureCallback.onPictureTaken(jpeg.toByteArray(), activity.camera);
        // Without draining the main looper the callback never runs and nothing prints.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
