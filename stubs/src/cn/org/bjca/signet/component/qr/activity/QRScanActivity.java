// Stand-in for the certificate SDK's QR scanner (cn.org.bjca.signet.component.qr.activity.QRScanActivity):
// hands on to the app's own CaptureActivity, so the same camera decoding and the same result
// extras (result_type 1 with result_string, or 2 when no camera can be opened).
package cn.org.bjca.signet.component.qr.activity;

import com.talralor.tianjinpro.utils.lib_zxing.activity.CaptureActivity;

public class QRScanActivity extends CaptureActivity {
}
