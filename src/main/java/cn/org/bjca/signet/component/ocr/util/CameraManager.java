/*
 * Keeps one shared instance, created on the first getInstance call, that orders camera sizes by
 * width and logs the focus modes a camera supports.
 */
package cn.org.bjca.signet.component.ocr.util;

import android.hardware.Camera;
import android.util.Log;

import java.util.Comparator;
import java.util.List;

public class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();
    private static final float FOCUS_RATIO = 0.2f;
    private SizeComparator sizeComparator = new SizeComparator();
    private static CameraManager instance = null;

    public static CameraManager getInstance() {
        // Later calls return the object made by the first call.
        return instance == null ? instance = new CameraManager() : instance;
    }

    private CameraManager() {

    }

    public class SizeComparator implements Comparator {
        /**
         * 升序排列
         */
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByWidth((Camera.Size)lhs,(Camera.Size)rhs);
        }

        /**
         * 按宽度升序排列
         */
        public int compareByWidth(Camera.Size lhs, Camera.Size rhs) {
            // Only widths are compared, so sizes of equal width compare as equal whatever their
            // heights; for example, 640 against 1280 gives -1.
            return lhs.width == rhs.width ? 0 : lhs.width > rhs.width ? 1 : -1;
        }
    }

    public void printSupportedFocusModes(Camera.Parameters parameters) {
        // Each supported mode goes to the info log under the class's simple name.
        List<String> focusModes = parameters.getSupportedFocusModes();
        for (String mode : focusModes) {
            Log.i(TAG, "focusModes--" + mode);
        }
    }
}
