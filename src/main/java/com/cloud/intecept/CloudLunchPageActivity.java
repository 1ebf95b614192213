/*
 * Splash screen: loads the background and a scaled splash image, then runs StartupTask on the
 * thread pool with a handler bound to this activity. openMain starts Main on page index 1 with the
 * lunch flag set, then closes the splash. A returning child activity triggers a hide_cover
 * broadcast before Main opens. onDestroy drops queued handler work and releases the splash
 * bitmaps.
 */
package com.cloud.intecept;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cloud.intecept.startup.StartupTask;
import com.cloud.intecept.util.ThreadPool;
import com.cloud.intecept.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动画面
 * 
 */
public class CloudLunchPageActivity extends Activity {

	/** 启动图片 */
	private ImageView splashImage;
	private LinearLayout splashLayout;
	
	private CloudLunchPageHandler splashHandler;
	protected final void openMain() {
		Intent intent = new Intent(this, Main.class);
		
		// pageIndex 1 and lunch true are the only extras Main receives from the splash.
		intent.putExtra("pageIndex", 1);
		intent.putExtra("lunch", true);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back in Main does not return here.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The broadcast is sent before Main is started.
		sendBroadcast(new Intent("com.cloud.intecept.hide_cover"));
		openMain();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 统计出错信息 */
		MobclickAgent.onError(this);
		// 设置没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置内容
		setContentView(R.layout.activity_lunch);
		splashImage = findViewById(R.id.lunch);
		splashLayout = findViewById(R.id.lunch_layout);
		// Created before StartupTask, which receives it in its constructor.
		splashHandler = new CloudLunchPageHandler(this);

		ViewUtil.setBackgroundImage(getApplicationContext(), splashLayout, R.drawable.bk);
		ViewUtil.setScaledImage(this, splashImage, R.drawable.splash);
		ThreadPool.execute(new StartupTask(this,splashHandler));
	}




	@Override
	protected void onDestroy() {
		// A pending open of the main screen is dropped with the splash.
		splashHandler.removeCallbacksAndMessages(null);
		// The cast below requires the splash image's drawable to be a BitmapDrawable; any other
		// drawable type would throw here.
		ViewUtil.recycleBackground(splashLayout);
		((BitmapDrawable)splashImage.getDrawable()).getBitmap().recycle();
		splashLayout = null;
		splashImage = null;
		super.onDestroy();
	}
}
