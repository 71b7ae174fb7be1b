/*
 * Picks a camera preview size close to the screen, rotates bitmaps and turns bitmaps into Base64
 * JPEG text. getPreviewSize builds a landscape target from the display size and hands it to
 * selectPreviewSize. That method reads the comma-separated size list from the camera parameters
 * and lets findClosestSize choose the nearest entry. When nothing usable is found, it falls back
 * to the target rounded down to multiples of eight. rotateBitmap and encodeToBase64 stand alone
 * and are called by the capture handler.
 */
package cn.org.bjca.signet.component.ocr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class ImageUtils {
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");


    public static Point getPreviewSize(Camera mCamera, Context mContext){
        Camera.Parameters p = mCamera.getParameters();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenResolution = new Point(display.getWidth(), display.getHeight());
        Point bestSize = new Point();
        bestSize.x = screenResolution.x;
        bestSize.y = screenResolution.y;
        // The target is always landscape, so a 1080x1920 portrait screen becomes 1920x1080.
        if(screenResolution.x<screenResolution.y){
            bestSize.x = screenResolution.y;
            bestSize.y = screenResolution.x;
        }
        return selectPreviewSize(p,bestSize);
    }

    private static Point selectPreviewSize(Camera.Parameters parameters, Point bestSize) {
        // The plural key holds the list of supported sizes, and the singular key is tried only
        // when the plural one is absent.
        String previewSizeValueString = parameters.get("preview-size-values");
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters.get("preview-size-value");
        }
        Point cameraResolution = null;
        if (previewSizeValueString != null) {
            cameraResolution = findClosestSize(previewSizeValueString, bestSize);
        }
        // For example, a 1085x2340 screen gives target 2340x1085, and with no usable list the
        // result is 2336x1080.
        if (cameraResolution == null) {
            // Ensure that the camera resolution is a multiple of 8, as the screen may not be.
            cameraResolution = new Point((bestSize.x >> 3) << 3, (bestSize.y >> 3) << 3);
        }
        return cameraResolution;
    }
    private static Point findClosestSize(CharSequence previewSizeValueString, Point bestSize) {
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        // Entries look like WIDTHxHEIGHT; an entry without an x, or with a non-numeric part, is
        // skipped.
        for (String previewSize : COMMA_PATTERN.split(previewSizeValueString)) {
            previewSize = previewSize.trim();
            int dimPosition = previewSize.indexOf('x');
            if (dimPosition < 0) {
                continue;
            }
            try {
                int newX = Integer.parseInt(previewSize.substring(0, dimPosition));
                int newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
                // The score is the sum of the width and height differences, so against 1920x1080
                // an entry of 1280x720 scores 640 + 360 = 1000.
                int newDiff = Math.abs(newX - bestSize.x) + Math.abs(newY - bestSize.y);
                // An exact match ends the search at once; otherwise the first entry with the
                // lowest score wins, because a tie does not replace it.
                if (newDiff == 0) {
                    bestX = newX;
                    bestY = newY;
                    break;
                } else if (newDiff < diff) {
                    bestX = newX;
                    bestY = newY;
                    diff = newDiff;
                }
            } catch (NumberFormatException nfe) {
                continue;
            }
        }
        // Null tells selectPreviewSize that no entry parsed to a positive size.
        if (bestX > 0 && bestY > 0) {
            return new Point(bestX, bestY);
        }
        return null;
    }

    /**
     * 旋转Bitmap
     * @param angle 旋转角度
     * @param bitmap 原图
     * @return Bitmap
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // The true flag turns on filtering, and the new bitmap is sized to hold the rotated image,
        // so a 90 degree turn swaps width and height.
        return Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Bitmap转Base64字符串
     *
     * @param bitmap 要转Bitmap
     * @return 返回Base64字符串
     */
    public static String encodeToBase64(Bitmap bitmap) {
        // Null input gives null output, and an IOException during writing also leaves the result
        // null.
        if (bitmap == null) {
            return null;
        }
        String base64Str = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            baos.close();
            byte[] bitmapBytes = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output, so callers receive wrapped
            // text.
            base64Str = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream again has no effect, so this block matters only when
            // an exception skipped the first close.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return base64Str;
    }
}
