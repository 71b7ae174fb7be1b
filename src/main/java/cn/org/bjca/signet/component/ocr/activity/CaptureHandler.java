/*
 * Runs the capture-and-recognise loop for the activity through numbered messages that start
 * autofocus, fire the shutter and process the picture bytes. For message 333 it decodes the bytes,
 * turns a landscape image upright, and crops a square around the guide box into the activity's
 * static croppedBitmap. It then runs the OCR engine over the full image. The recognised fields are
 * checked against the side the activity expects, taken from cardSide and capturingInfoSide. A
 * match fills resultMap, and a mismatch or failure shows a toast and calls restartCapture. In
 * both-side mode a good info side switches the screen to the flag side; a finished capture
 * releases the camera, passes resultMap to the static resultCallback and ends the activity.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.idcard.TFieldID;
import com.idcard.TStatus;

import cn.org.bjca.signet.component.ocr.constant.CardSide;
import cn.org.bjca.signet.component.ocr.constant.ResultCodes;
import cn.org.bjca.signet.component.ocr.util.FieldValidator;
import cn.org.bjca.signet.component.ocr.util.ImageUtils;

/**
 * @描述 消息处理
 */

class CaptureHandler extends Handler {
    final CaptureIdCardActivity activity;

    CaptureHandler(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any other message code falls through the switch and is ignored, since there is no
        // default branch.
        switch (msg.what) {
            // Codes 110 and 111 both start autofocus and differ only in which activity callback
            // receives the result; both do nothing once camera is null.
            case 110:
                if (activity.camera != null) {
                    activity.camera.autoFocus(activity.autoFocusCallback);
                }
                break;
            case 111:
                if (activity.camera != null) {
                    activity.camera.autoFocus(activity.alternateFocusCallback);
                }
                break;
            // canTakePicture is cleared right after takePicture, so a repeated 222 cannot fire the
            // shutter again until the flag is set true elsewhere.
            case 222:
                if (activity.camera != null) {
                    if (activity.canTakePicture) {
                        activity.camera.takePicture(activity.shutterCallback, null, activity.pictureCallback);
                        activity.canTakePicture = false;
                    }
                }
                break;
            case 333:
                byte[] datas = (byte[]) msg.obj;
                // A null msg.obj means no picture bytes arrived, so the user is asked to focus
                // manually and capture restarts.
                if (datas == null) {
                    Toast.makeText(activity.getApplicationContext(), "拍照数据获取失败，请手动对焦", Toast.LENGTH_SHORT).show();
                    activity.restartCapture();
                    break;
                }
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel instead of four; the same options are reused
                // below to decode the head image.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                activity.capturedBitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length, opt);
                // A landscape picture is rotated 90 degrees, so the crop fractions below always
                // apply to a portrait image.
                if (activity.capturedBitmap.getWidth() > activity.capturedBitmap.getHeight()) {
                    activity.capturedBitmap = ImageUtils.rotateBitmap(90, activity.capturedBitmap);
                }
                int width = activity.capturedBitmap.getWidth();
                int height = activity.capturedBitmap.getHeight();
                // The guide box spans 10% to 90% of the width and 25% to 55% of the height; for
                // 1000x2000 that is left 100, right 900, top 500, bottom 1100.
                int rectTop = (int) (height * 0.25);
                int rectLeft = (int) (width * 0.1);
                int rectRight = (int) (width * 0.9);
                int rectBottom = (int) (height * 0.55);

                // With that example boxWidth is 800 and boxHeight 600, so the square starts at y =
                // 500 - (800 - 600) * 0.5 = 400 and covers 800x800.
                int boxWidth = rectRight - rectLeft;
                int boxHeight = rectBottom - rectTop;

                // 以取景框为中心裁出方形区域
                CaptureIdCardActivity.croppedBitmap = Bitmap.createBitmap(activity.capturedBitmap, rectLeft, rectTop - (int) ((boxWidth - boxHeight) * 0.5), boxWidth, boxWidth);
                // The engine reads the whole rotated image, not the square crop, and the load
                // status is overwritten, so only the TR_RECOCR status picks the branch.
                activity.ocrStatus = activity.ocrEngine.TR_LoadMemBitMap(activity.capturedBitmap);
                activity.ocrStatus = activity.ocrEngine.TR_RECOCR();
                if (activity.ocrStatus == TStatus.TR_OK) {
                    // Every field is read whichever side is expected, because the fields that come
                    // back empty are what tell the two sides apart below.
                    String name = activity.ocrEngine.TR_GetOCRFieldStringBuf(TFieldID.NAME);
                    String sex = activity.ocrEngine.TR_GetOCRFieldStringBuf(TFieldID.SEX);
                    String nation = activity.ocrEngine.TR_GetOCRFieldStringBuf(TFieldID.FOLK);
                    String birthDay = activity.ocrEngine.TR_GetOCRFieldStringBuf(TFieldID.BIRTHDAY);
                    String address = activity.ocrEngine.TR_GetOCRFieldStringBuf(TFieldID.ADDRESS);
                    String idCardNumber = activity.ocrEngine.TR_GetOCRFieldStringBuf(TFieldID.NUM);
                    String issue = activity.ocrEngine.TR_GetOCRFieldStringBuf(TFieldID.ISSUE);
                    String period = activity.ocrEngine.TR_GetOCRFieldStringBuf(TFieldID.PERIOD);
                    byte[] headBytes = activity.ocrEngine.TR_GetHeadImgBuf();
                    // The info side is expected in INFO_SIDE mode, or in BOTH_SIDE mode while
                    // capturingInfoSide is still true.
                    if ((CardSide.BOTH_SIDE.equals(activity.cardSide) && activity.capturingInfoSide) || CardSide.INFO_SIDE.equals(activity.cardSide)) {//识别人像面
                        // 识别出签发机关或有效期说明拍到的不是人像面
                        if (FieldValidator.isEmpty(issue) && FieldValidator.isEmpty(period)) {
                            // Accepted only with a non-empty name of at least two characters
                            // passing isValidName and an ID number passing isValidIdCardNumber;
                            // anything else re-captures.
                            if (!FieldValidator.isEmpty(name) && !FieldValidator.isEmpty(idCardNumber) && FieldValidator.isValidName(name) && name.length() >= 2 && FieldValidator.isValidIdCardNumber(idCardNumber)) {
                                // A missing portrait buffer also counts as a failed read, and the
                                // early return leaves resultMap untouched.
                                if (headBytes == null) {
                                    Toast.makeText(activity, "辨识失败,请重新拍摄", Toast.LENGTH_SHORT).show();
                                    activity.restartCapture();
                                    return;
                                }
                                // The success code and message are stored here, and a later
                                // flag-side success writes the same values again.
                                activity.resultMap.put("USER_NAME", name);
                                activity.resultMap.put("USER_SEX", sex);
                                activity.resultMap.put("USER_FOLK", nation);
                                activity.resultMap.put("USER_BIRTHDAY", birthDay);
                                activity.resultMap.put("USER_ID_CARD_NUMBER", idCardNumber);
                                activity.resultMap.put("USER_ADDRESS", address);
                                activity.resultMap.put("ERR_CODE", "0x00000000");
                                activity.resultMap.put("ERR_MSG", ResultCodes.ERROR_MESSAGES.get("0x00000000"));
                                // The stored info-side image is the square crop, while the
                                // portrait image comes from the engine's own head buffer.
                                String infoSideBase64 = ImageUtils.encodeToBase64(CaptureIdCardActivity.croppedBitmap);
                                activity.resultMap.put("USER_ID_CARD_INFOSIDE_IMGBASE64", infoSideBase64);
                                Bitmap headBtp = BitmapFactory.decodeByteArray(headBytes, 0, headBytes.length, opt);
                                String headBase64 = ImageUtils.encodeToBase64(headBtp);
                                activity.resultMap.put("USER_ID_CARD_HEAD_IMGBASE64", headBase64);
                                // The info-side keys stay in resultMap, and capturingInfoSide
                                // turns false, so the next picture takes the flag-side branch.
                                if (CardSide.BOTH_SIDE.equals(activity.cardSide) && activity.camera != null) {
                                    // 继续拍摄国徽面
                                    activity.sideLabel.setText("国徽面");
                                    activity.titleLabel.setText("拍摄证件");
                                    activity.confirmLabel.setText("确定");
                                    activity.capturingInfoSide = false;
                                    activity.infoSideGuide.setVisibility(View.INVISIBLE);
                                    activity.flagSideGuide.setVisibility(View.VISIBLE);
                                    activity.restartCapture();
                                } else if (CardSide.INFO_SIDE.equals(activity.cardSide)) {
                                    // previewActive is cleared before the camera is stopped and
                                    // released, and camera is nulled, so cases 110, 111 and 222
                                    // skip it from then on.
                                    activity.previewActive = false;
                                    activity.camera.stopPreview();
                                    activity.camera.release();
                                    activity.camera = null;
                                    CaptureIdCardActivity.resultCallback.onResult(activity.resultMap);
                                    activity.ocrEngine.TR_FreeImage();
                                    activity.finish();
                                }
                            } else {

                                Toast.makeText(activity, "辨识失败,请重新拍摄", Toast.LENGTH_SHORT).show();
                                activity.restartCapture();
                            }
                        } else {

                            // Issue or period text means the back was shown while the front was
                            // expected, so the user is told to shoot the front.
                            Toast.makeText(activity, "拍摄正面照", Toast.LENGTH_SHORT).show();
                            activity.restartCapture();
                        }
                    } else if ((CardSide.BOTH_SIDE.equals(activity.cardSide) && !activity.capturingInfoSide) || CardSide.FLAG_SIDE.equals(activity.cardSide)) {//识别国徽面
                        // 人像面字段都为空才是国徽面
                        if (FieldValidator.isEmpty(name) && FieldValidator.isEmpty(address) && FieldValidator.isEmpty(birthDay) && FieldValidator.isEmpty(nation) && FieldValidator.isEmpty(sex)) {
                            // The back counts only when both the issuing authority and the
                            // validity period were read; either one missing re-captures.
                            if (!FieldValidator.isEmpty(period) && !FieldValidator.isEmpty(issue)) {
                                activity.resultMap.put("USER_ID_CARD_ISSUE", issue);
                                activity.resultMap.put("USER_ID_CARD_PERIOD", period);
                                // The flag-side image is the same square crop, and its keys are
                                // added beside any info-side keys from the earlier shot.
                                String flagSideBase64 = ImageUtils.encodeToBase64(CaptureIdCardActivity.croppedBitmap);
                                activity.resultMap.put("USER_ID_CARD_FLAGSIDE_IMGBASE64", flagSideBase64);
                                activity.resultMap.put("ERR_CODE", "0x00000000");
                                activity.resultMap.put("ERR_MSG", ResultCodes.ERROR_MESSAGES.get("0x00000000"));
                                // Follows the same order as the single info-side finish: the
                                // camera is released and nulled before resultMap goes to
                                // resultCallback, then the engine image is freed and the activity
                                // ends.
                                activity.previewActive = false;
                                activity.camera.stopPreview();
                                activity.camera.release();
                                activity.camera = null;
                                CaptureIdCardActivity.resultCallback.onResult(activity.resultMap);
                                activity.ocrEngine.TR_FreeImage();
                                activity.finish();
                            } else {

                                Toast.makeText(activity, "辨识失败,请重新拍摄", Toast.LENGTH_SHORT).show();
                                activity.restartCapture();
                            }
                        } else {

                            // Any front-side field present means the front was shown while the
                            // back was expected.
                            Toast.makeText(activity, "拍摄背面照", Toast.LENGTH_SHORT).show();
                            activity.restartCapture();
                        }
                    }
                } else {
                    // Reached when TR_RECOCR returns anything but TR_OK, in which case capture
                    // restarts.
                    Toast.makeText(activity, "辨识失败,请重新拍摄", Toast.LENGTH_SHORT).show();
                    activity.restartCapture();
                }

        }
    }
}
