/*
 * Collects an enterprise licence number, an ID card number and a real name, rejects the form at
 * the first field left empty, and then asks the Signet SDK to recover the certificate user for
 * those details. A successful recovery closes the screen, so the login screen's onResume rereads
 * the stored users.
 */
package com.talralor.tianjinpro.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;

import com.talralor.tianjinpro.R;
import com.talralor.tianjinpro.base.BaseActivity;
import com.talralor.tianjinpro.utils.StringUtils;
import com.talralor.tianjinpro.utils.UIUtils;

/**
 * 证书找回
 **/

public class RetrieveActivity extends BaseActivity implements View.OnClickListener {

    private EditText codeEt;
    private EditText idEt;
    private EditText nameEt;

    public static void start(Context context) {
        Intent intent = new Intent(context, RetrieveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_retrieve;
    }

    @Override
    protected void initGui() {
        codeEt = findViewById(R.id.code_et);
        nameEt = findViewById(R.id.name_et);
        idEt = findViewById(R.id.id_et);
    }

    @Override
    protected void initAction() {
        findViewById(R.id.back_tv).setOnClickListener(this);
        findViewById(R.id.btn_retrieve).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.btn_retrieve:
                retrieve();
                break;
        }
    }

    private void retrieve() {
        // Input is trimmed first, so a field holding only spaces counts as empty.
        String code = codeEt.getText().toString().trim();
        String id = idEt.getText().toString().trim();
        String name = nameEt.getText().toString().trim();
        // Fields are checked in the order licence number, ID number, name, and only the first
        // empty one is reported.
        if (StringUtils.isEmpty(code)) {
            UIUtils.showToast("请输入企业证照号");
        } else if (StringUtils.isEmpty(id)) {
            UIUtils.showToast("请输入有效的身份证号");
        } else if (StringUtils.isEmpty(name)) {
            UIUtils.showToast("请输入您的真实姓名");
        } else {

            // The SDK constructor takes name, ID number and enterprise code in that order, which
            // differs from the order in which the fields are read above.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(this, name, id, code) {
                @Override
                public void onFindBackResult(FindBackUserResult findBackUserResult) {//对应错误码
                    // Only 0x00000000 counts as success. Any other code shows the SDK's own
                    // message and leaves the form open for another try.
                    if (findBackUserResult.getErrCode().equals("0x00000000")) {
                        UIUtils.showToast("证书找回成功");
                        finish();
                    } else {
                        UIUtils.showToast(findBackUserResult.getErrMsg());
                    }
                }
            });
        }
    }
}
