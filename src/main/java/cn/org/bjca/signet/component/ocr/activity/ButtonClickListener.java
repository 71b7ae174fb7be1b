/*
 * Ends the capture screen on any click by calling the activity's finishWithResult with a fixed
 * code and an empty message.
 */
package cn.org.bjca.signet.component.ocr.activity;

import android.view.View;

/**
 * @描述 点击事件
 */

class ButtonClickListener implements View.OnClickListener {
    final CaptureIdCardActivity activity;
    ButtonClickListener(CaptureIdCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult("0x11000001", "");
    }
}
