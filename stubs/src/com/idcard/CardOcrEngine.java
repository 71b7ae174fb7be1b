// Stand-in for the ID-card OCR engine (com.idcard): it recognises no printed text. The card photo
// carries a QR code whose text is lines FIELD=value (TFieldID names); TR_RECOCR reads it with zxing.
package com.idcard;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class CardOcrEngine {
    private Bitmap image;
    private final Map<TFieldID, String> fields = new EnumMap<>(TFieldID.class);

    /** 载入待识别的图片 */
    public TStatus TR_LoadMemBitMap(Bitmap bitmap) {
        image = bitmap;
        fields.clear();
        return bitmap == null ? TStatus.TR_FAIL : TStatus.TR_OK;
    }

    /** 识别已载入的图片: TR_OK when its QR code was read, TR_FAIL otherwise */
    public TStatus TR_RECOCR() {
        fields.clear();
        if (image == null) {
            return TStatus.TR_FAIL;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        String text;
        try {
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            text = new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return TStatus.TR_FAIL;
        }
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            for (TFieldID id : TFieldID.values()) {
                if (id.name().equals(line.substring(0, eq).trim())) {
                    fields.put(id, line.substring(eq + 1).trim());
                }
            }
        }
        return TStatus.TR_OK;
    }

    /** 取识别出的字段, 没有时为 "" */
    public String TR_GetOCRFieldStringBuf(TFieldID id) {
        String value = fields.get(id);
        return value == null ? "" : value;
    }

    /**
     * 取头像 JPEG: the right third of the card area, taken as the capture guide's band of a portrait
     * photo (10%-90% of the width, 25%-55% of the height). Null when no NAME was read.
     */
    public byte[] TR_GetHeadImgBuf() {
        if (image == null || TR_GetOCRFieldStringBuf(TFieldID.NAME).isEmpty()) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int left = (int) (width * (0.1 + 0.8 * 2 / 3));
        int top = (int) (height * 0.25);
        Bitmap head = Bitmap.createBitmap(image, left, top, (int) (width * 0.9) - left, (int) (height * 0.55) - top);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        head.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** 释放已载入的图片 */
    public void TR_FreeImage() {
        image = null;
    }
}
