/*
 * Maps result-code strings to their messages; finishWithResult falls back to this map when given
 * no message, and an unlisted code yields null.
 */
package cn.org.bjca.signet.component.ocr.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述 结果码及其说明
 */

public class ResultCodes {
    public static final Map<String, String> ERROR_MESSAGES = new HashMap<>();

    static {
        ERROR_MESSAGES.put("0x00000000", "成功");
        ERROR_MESSAGES.put("0x11000001", "用户取消");
        ERROR_MESSAGES.put("0x11000002", "相机打开失败");
    }
}
