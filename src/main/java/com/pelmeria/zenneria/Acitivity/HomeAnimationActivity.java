/*
 * Splash screen: fades the logo, then opens LoginActivity and finishes itself so back does not
 * return here.
 */
package com.pelmeria.zenneria.Acitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.pelmeria.zenneria.R;

// 欢迎界面
public class HomeAnimationActivity extends Activity {
    private ImageView mainLogoImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_animation);

        mainLogoImg = (ImageView) findViewById(R.id.main_logo_img);

        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
        aa.setDuration(3000);

        mainLogoImg.startAnimation(aa);
        // 2990 ms is just under the 3000 ms fade; no fill-after is set, so letting the fade end
        // first would snap the logo back to full opacity before the switch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainLogoImg.setVisibility(View.GONE);
                Intent loginIntent = new Intent(HomeAnimationActivity.this,
                        LoginActivity.class);
                startActivity(loginIntent);
                HomeAnimationActivity.this.finish();
            }
        }, 2990);
    }

}
