package com.talralor.tianjinpro;

import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talralor.tianjinpro.activity.LoginActivity2;
import com.talralor.tianjinpro.base.BaseActivity;
import com.talralor.tianjinpro.base.BaseApplication;

public class SplashActivity extends BaseActivity {


    private RelativeLayout rl_root;
    private Runnable openLogin;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initGui() {
        rl_root = findViewById(R.id.rl_root);

        // The alpha animation runs on the root layout during the delay.
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.alpha);
        rl_root.startAnimation(animation);
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initData() {
        // After 3000 ms on the main thread the login screen opens, unless the splash was left
        // first (onDestroy). finish() removes the splash, so back does not return to it.
        BaseApplication.getMainThreadHandler().postDelayed(openLogin = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, LoginActivity2.class));
                finish();
            }
        },3000);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getMainThreadHandler().removeCallbacks(openLogin);
        super.onDestroy();
    }

}
