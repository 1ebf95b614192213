/*
 * Shows the FAQ screen. The text view starts empty, and FaqLoadRunnable fills it from a worker
 * thread, one line at a time through FaqHandler; this is why handler and contentView are
 * package-visible fields. Background images are set on the top and bottom layouts in onCreate and
 * recycled in onDestroy. Open and close animations are applied in onCreate and finish. Umeng
 * analytics receives onError, onResume and onPause calls.
 */
package com.cloud.intecept;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.intecept.util.ThreadPool;
import com.cloud.intecept.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

public class FaqActivity extends Activity implements View.OnTouchListener {

	FaqHandler handler;
	TextView contentView;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faq);
		MobclickAgent.onError(this);

		// The handler must exist before the load runnable is submitted, because the runnable posts
		// every line through activity.handler.
		handler = new FaqHandler(this);
		topLayout = findViewById(R.id.faq_top);
		bottomLayout = findViewById(R.id.faq_bottom);
		contentView = findViewById(R.id.faq_content);
		contentView.setText("");
		// With this movement method the text view scrolls its own content.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentView.setOnTouchListener(this);

		// The FAQ text is read from the assets off the UI thread
		ThreadPool.getExecutor().execute(new FaqLoadRunnable(this));

		ViewUtil.setBackgroundImage(getApplicationContext(), topLayout, R.drawable.background_top);
		ViewUtil.setBackgroundImage(getApplicationContext(), bottomLayout, R.drawable.bk);
		overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
	}

	@Override
	protected void onDestroy() {
		ViewUtil.recycleBackground(topLayout);
		ViewUtil.recycleBackground(bottomLayout);
		// FaqHandler checks contentView for null, so lines still arriving after destruction are
		// dropped rather than appended.
		contentView = null;
		topLayout = null;
		bottomLayout = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the scrolling movement method still
		// handles the touch.
		contentView.setTextColor(Color.WHITE);
		return false;
	}
}
