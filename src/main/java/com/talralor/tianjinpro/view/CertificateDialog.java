package com.talralor.tianjinpro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talralor.tianjinpro.R;

public class CertificateDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View view;
    /**
     * 下载
     */
    private TextView download;
    /**
     * 取消
     */
    private TextView close;
    private CertificateDialogListener certificateDialogListener;

    public CertificateDialog(Context context, CertificateDialogListener certificateDialogListener) {
        super(context);
        this.setDialogTheme();
        setCanceledOnTouchOutside(false); //点击外部不取消
        this.context = context;
        this.certificateDialogListener = certificateDialogListener;
    }

    /**
     * 设置style
     */
    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 透明背景
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_certificate, null);
        setContentView(view);
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {

        download = view.findViewById(R.id.submit_tv);
        close = view.findViewById(R.id.cancel_tv);
        download.setOnClickListener(this);
        close.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                certificateDialogListener.cancel();
                dismiss();
                break;
            case R.id.submit_tv:
                certificateDialogListener.download();
                dismiss();
                break;

        }
    }

    public interface CertificateDialogListener {
        void cancel();

        void download();
    }
}
