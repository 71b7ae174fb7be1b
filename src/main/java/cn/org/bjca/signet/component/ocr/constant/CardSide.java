package cn.org.bjca.signet.component.ocr.constant;

/**
 * @描述 拍摄的证件面, passed to CaptureIdCardActivity in its intent
 */

public class CardSide {
    /** 人像面 */
    public static final String INFO_SIDE = "INFO_SIDE";
    /** 国徽面 */
    public static final String FLAG_SIDE = "FLAG_SIDE";
    /** 先人像面, 再国徽面 */
    public static final String BOTH_SIDE = "BOTH_SIDE";
}
