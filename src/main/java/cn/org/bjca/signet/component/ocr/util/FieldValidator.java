/*
 * Static checks on recognized card fields: emptiness, the Chinese-name pattern, and the check
 * character of an 18-digit ID number.
 */
package cn.org.bjca.signet.component.ocr.util;

/**
 * @描述 识别结果校验
 */

public class FieldValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * 姓名只含汉字，少数民族姓名的各部分以单个间隔号 · 相连
     */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]+(\\u00b7[\\u4e00-\\u9fa5]+)*");
    }

    /**
     * 18 位身份证号: 17 digits, then the check character of their weighted sum mod 11.
     */
    public static boolean isValidIdCardNumber(String number) {
        if (number == null || !number.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * WEIGHTS[i];
        }
        // Example: a weighted sum of 100 gives 100 % 11 = 1, which selects '0', so the 18th
        // character must be 0; a lowercase x passes through toUpperCase.
        return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(number.charAt(17));
    }
}
