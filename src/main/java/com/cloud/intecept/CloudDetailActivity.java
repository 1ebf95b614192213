/*
 * Shows a detail card for one intercepted number that arrives as a serialized InterceptRecord
 * extra, then fills in the number, group, status icon and a message text. onCreate shows a loading
 * dialog and starts CloudDetailCheckRunnable on the thread pool. queryCompanyDetail writes name,
 * type and description into phoneInfo and reports the outcome through the handler. The show*
 * methods build the text from phoneInfo and the shared flags isUserMarked and isIntercepted,
 * cancel the loading dialog and update the button label. The back key hands resultCode to the
 * caller through returnToMain, and setResultOk switches that code to RESULT_OK.
 */
package com.cloud.intecept;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.intecept.response.ResponseParser;
import com.cloud.intecept.firewall.service.BlockDao;
import com.cloud.intecept.firewall.service.CloudApi;
import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.util.FirewallActions;
import com.cloud.intecept.util.Logger;
import com.cloud.intecept.util.DeviceInfo;
import com.cloud.intecept.util.ThreadPool;
import com.cloud.intecept.util.ViewUtil;
import com.cloud.intecept.widget.ActionSheetLayout;
import com.cloud.intecept.widget.ActionSheetListener;
import com.umeng.analytics.MobclickAgent;

/**
 * Detail card for one intercepted number. Clicks and the cloud query result both reach the UI
 * through the handler; the card text depends on isUserMarked and isIntercepted.
 */
public class CloudDetailActivity extends Activity implements OnClickListener, ActionSheetListener {

	private RelativeLayout rootLayout;
	private TextView numberText;
	private TextView labelText;
	/**
	 * Package-private, like several fields below, so classes in the same package can reach them
	 * without accessors.
	 */
	TextView descriptionText;
	TextView favoriteButtonText;
	private ImageView statusIcon;
	private LinearLayout blockButton;
	private LinearLayout favoriteButton;
	private LinearLayout bottomLayout;
	private LinearLayout footerLayout;

	private ActionSheetLayout actionSheet;

	BlockDao blockDao;

	// 号码对象
	InterceptRecord phoneInfo;

	/**
	 * Stays RESULT_CANCELED unless setResultOk runs; returnToMain passes whichever value is
	 * current to setResult.
	 */
	int resultCode = Activity.RESULT_CANCELED;

	@Override
	public void finish() {
		// The close animation is applied right after super.finish, so every finish, including the
		// one in returnToMain, uses these transitions instead of the default ones.
		super.finish();
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_close_exit);
	}

	/**
	 * Both flags start false. isUserMarked picks between the user's own blacklist wording and the
	 * other-user or favourite wording in the texts and dialogs.
	 */
	boolean isUserMarked = false;
	boolean isIntercepted = false;

	@Override
	public void onClick(View view) {
		// The clicked view's id becomes the message's what field, the same field that carries the
		// query result codes.
		handler.obtainMessage(view.getId()).sendToTarget();
	}

	// 从云端查询号码详情，结果通过消息通知：10-成功，11-失败，12-无网络
	void queryCompanyDetail() {
		// With no network the API is never called and only 12 is posted.
		if (DeviceInfo.isNetworkAvailable(this)) {
			String result = CloudApi.queryPhoneNumber(this, phoneInfo.getPhoneNum());
			Logger.log("取公司详情：" + result);
			if (result != null) {
				try {
					// The response is parsed once per field, and all three reads come before any
					// setter, so if one read throws, phoneInfo is left unchanged and only 11 is
					// posted.
					String description = ResponseParser.parse(result).getString("description");
					String name = ResponseParser.parse(result).getString("name");
					String type = ResponseParser.parse(result).getString("type");
					// A value equal to the text "null" is stored as null, so the show methods
					// treat it like a missing field.
					String descriptionValue = description == null || description.equals("null") ? null : description;
					String nameValue = name == null || name.equals("null") ? null : name;
					String typeValue = type == null || type.equals("null") ? null : type;
					phoneInfo.setDescription(descriptionValue);
					phoneInfo.setName(nameValue);
					phoneInfo.setType(typeValue);
					// Posted only after all three setters, so the handler sees the new values.
					handler.obtainMessage(10).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(11).sendToTarget();
					e.printStackTrace();
				}
			} else {
				handler.obtainMessage(11).sendToTarget();
			}
		} else {
			handler.obtainMessage(12).sendToTarget();
		}
	}

	/**
	 * Acts on the record passed in, not necessarily phoneInfo; it is marked modified before
	 * FirewallActions.clearRecord receives it.
	 */
	void restoreIntercept(InterceptRecord record) {
		record.markModified();
		FirewallActions.clearRecord(blockDao, record);
		Toast.makeText(this, "已恢复拦截", Toast.LENGTH_SHORT).show();
	}

	final void updateStatusIcon() {
		String tag = phoneInfo.getType();
		// A null type and any type outside the three known labels both get banned_unknown; for
		// example "诈骗" selects banned_scan.
		if (tag == null) {
			this.statusIcon.setImageResource(R.drawable.banned_unknown);
		} else {
			if (tag.equals("推销")) {
				this.statusIcon
						.setImageResource(R.drawable.banned_marketing);
			} else if (tag.equals("诈骗")) {
				this.statusIcon.setImageResource(R.drawable.banned_scan);
			} else if (tag.equals("私有拦截")) {
				this.statusIcon
						.setImageResource(R.drawable.banned_spam);
			} else {
				this.statusIcon.setImageResource(R.drawable.banned_unknown);
			}
		}
	}
	final void returnToMain() {
		// The result intent targets Main and carries no extras; only resultCode tells the caller
		// what changed.
		Intent resultIntent = new Intent(this, Main.class);
		setResult(resultCode, resultIntent);
		finish();
	}

	/**
	 * When isUserMarked is false, the button text set first is replaced with the unfavourite label.
	 * Unlike showCloudDetail, an empty type also falls back to the generic text here.
	 */
	void showRemovedState() {
		// Later refreshes through the show* methods then take their non-intercepted branch.
		isIntercepted = false;
		String type = phoneInfo.getType();
		String description = phoneInfo.getDescription();
		StringBuilder builder = new StringBuilder();
		builder.append("拦截时间:" + phoneInfo.getTime() + "\r\n\r\n");
		favoriteButtonText.setText("恢复拦截");
		if (isUserMarked) {
			if (type != null && !type.equals("null") && !type.equals("")) {
				builder.append("该号码曾经被您标记为" + type
						+ "电话，但已被您移除黑名单，你可点击下方按钮恢复拦截");
			} else {
				builder.append("该号码曾经被您标记为 骚扰 电话，但已被您移除黑名单，你可点击下方按钮恢复拦截");
			}
		} else {
			favoriteButtonText.setText("取消收藏");
			if (type != null && !type.equals("null") && !type.equals("")) {
				// The description is appended after a blank line only when it is neither null nor
				// "null"; otherwise the sentence ends the text.
				if (description != null && !description.equals("null")) {
					builder.append("该号码曾经被其它用户标记为" + type
							+ "电话，但已被您收藏，你可再次点击下方按钮取消收藏\r\n\r\n"
							+ phoneInfo.getDescription());
				} else {
					builder.append("该号码曾经被其它用户标记为" + type
							+ "电话，但已被您收藏，你可再次点击下方按钮取消收藏");
				}
			} else {
				builder.append("该号码已被您收藏，你可再次点击下方按钮取消收藏");
			}
		}
		// The finished text is handed to ViewUtil.highlightSpamKeywords together with
		// descriptionText; it is never set directly here.
		ViewUtil.highlightSpamKeywords(builder.toString(), descriptionText);
	}

	/**
	 * Sets isIntercepted to true, which later refreshes through showDefaultDetail,
	 * showCloudDetail and showBlacklistDetail read as the intercepted state.
	 */
	void showInterceptedState() {
		isIntercepted = true;
		String type = phoneInfo.getType();
		String description = phoneInfo.getDescription();
		StringBuilder builder = new StringBuilder();
		builder.append("拦截时间:" + phoneInfo.getTime() + "\r\n\r\n");
		// A user-marked number always gets the blacklist wording, even when a description exists,
		// because that branch never reads description.
		if (isUserMarked) {
			if (type != null && !type.equals("null") && !type.equals("")) {
				builder.append("该号码被您标记为" + type
						+ "电话，您可以点击下方按钮将号码从您的黑名单中删除");
			} else {
				builder.append("该号码被您标记为 骚扰 电话，您可以点击下方按钮将号码从您的黑名单中删除");
			}
			favoriteButtonText.setText("移除黑名单");
		} else {
			favoriteButtonText.setText("加入收藏");
			if (type != null && !type.equals("null") && !type.equals("")) {
				if (description != null && !description.equals("null")) {
					builder.append("该号码被多次举报有 " + type
							+ " 行为，已为您拦截。如您对该信息感兴趣，可将其收藏\r\n\r\n"
							+ phoneInfo.getDescription());
				} else {
					builder.append("该号码被多次举报有 " + type
							+ " 行为，已为您拦截。如您对该信息感兴趣，可将其收藏");
				}
			} else {
				builder.append("暂时没有对该号码的详细描述，如您对该信息感兴趣，可将其收藏");
			}
		}
		ViewUtil.highlightSpamKeywords(builder.toString(), descriptionText);
	}

	/**
	 * Returns the value as well, so a caller can store and use it in one expression.
	 */
	int setResultOk() {
		resultCode = RESULT_OK;
		return RESULT_OK;
	}

	/**
	 * Does nothing when no phoneInfo was passed in. The title and message follow isUserMarked.
	 */
	void showCancelDialog() {
		if (phoneInfo != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (isUserMarked) {
				builder.setTitle("取消拦截")
						.setMessage("是否确定取消对号码" + phoneInfo.getPhoneNum()
						+ "的拦截？");
			} else {
				builder.setTitle("加入收藏")
						.setMessage("是否确定将号码" + phoneInfo.getPhoneNum()
						+ "加入收藏？");
			}
			// The negative button has no listener and only closes the dialog; confirming hands
			// this activity to CloudDetailConfirmListener.
			builder.setNegativeButton("取消", null).setPositiveButton("确定", new CloudDetailConfirmListener(this)).show();
		}
	}

	/**
	 * Mirrors showCancelDialog: nothing happens without phoneInfo, and confirming goes to
	 * CloudDetailRestoreListener.
	 */
	void showRestoreDialog() {
		if (phoneInfo != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (isUserMarked) {
				builder.setTitle("恢复拦截")
						.setMessage("是否确定恢复对号码" + phoneInfo.getPhoneNum()
						+ "的拦截？");
			} else {
				builder.setTitle("取消收藏")
						.setMessage("是否确定取消收藏号码" + phoneInfo.getPhoneNum()
						+ "？");
			}
			builder.setNegativeButton("取消", null).setPositiveButton("确定", new CloudDetailRestoreListener(this)).show();
		}
	}

	void showDefaultDetail() {
		// progressDialog is only created when phoneInfo was found, so it may be null here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		// isIntercepted starts false, so before any state is shown this takes the unfavourite
		// branch.
		if (isIntercepted) {
			favoriteButtonText.setText("加入收藏");
			descriptionText.setText("暂时没有对该号码的详细描述");
		} else {
			favoriteButtonText.setText("取消收藏");
			descriptionText.setText("该号码已被您收藏，你可再次点击下方按钮取消收藏");
		}
		// The icon still comes from phoneInfo's type even though no cloud text is shown.
		updateStatusIcon();
	}

	void showCloudDetail() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		String type = phoneInfo.getType();
		String description = phoneInfo.getDescription();
		StringBuilder builder = new StringBuilder();
		builder.append("拦截时间:" + phoneInfo.getTime() + "\r\n\r\n");
		// The name gets its own paragraph only when it is neither null nor "null".
		if (phoneInfo.getName() != null && !phoneInfo.getName().equals("null")) {
			builder.append(phoneInfo.getName() + "\r\n\r\n");
		}
		if (isIntercepted) {
			// Example: type "推销", description null, intercepted gives the time, the optional name,
			// then "该号码被多次举报有 推销 行为…" with the button labelled "加入收藏". A missing type falls back
			// to the 骚扰 wording, and a description is still appended when present.
			if (type != null && !type.equals("null")) {
				if (description != null && !description.equals("null")) {
					builder.append("该号码被多次举报有 " + type
							+ " 行为，已为您拦截。如您对该信息感兴趣，可将其收藏\r\n\r\n"
							+ description);
				} else {
					builder.append("该号码被多次举报有 " + type
							+ " 行为，已为您拦截。如您对该信息感兴趣，可将其收藏");
				}
			} else if (description != null && !description.equals("null")) {
				builder.append("该号码被多次举报有 骚扰 行为，已为您拦截。如您对该信息感兴趣，可将其收藏\r\n\r\n"
						+ description);
			} else {
				builder.append("该号码被多次举报有 骚扰 行为，已为您拦截。如您对该信息感兴趣，可将其收藏");
			}
			favoriteButtonText.setText("加入收藏");
		} else {
			if (type != null && !type.equals("null")) {
				if (description != null && !description.equals("null")) {
					builder.append("该号码曾经被其它用户标记为" + type
							+ "电话，但已被您收藏，你可再次点击下方按钮取消收藏\r\n\r\n"
							+ description);
				} else {
					builder.append("该号码曾经被其它用户标记为" + type
							+ "电话，但已被您收藏，你可再次点击下方按钮取消收藏");
				}
			} else if (description != null && !description.equals("null")) {
				builder.append("该号码曾经被其它用户标记为 骚扰 电话，但已被您收藏，你可再次点击下方按钮取消收藏\r\n\r\n"
						+ description);
			} else {
				builder.append("该号码曾经被其它用户标记为 骚扰 电话，但已被您收藏，你可再次点击下方按钮取消收藏");
			}
			favoriteButtonText.setText("取消收藏");
		}
		ViewUtil.highlightSpamKeywords(builder.toString(), descriptionText);
		updateStatusIcon();
	}

	void showBlacklistDetail() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		// Only the type and time are used; name and description never appear in the blacklist
		// text.
		String type = phoneInfo.getType();
		StringBuilder builder = new StringBuilder();
		builder.append("拦截时间:" + phoneInfo.getTime() + "\r\n\r\n");
		// Here isIntercepted selects between the "on blacklist" and "removed from blacklist"
		// texts.
		if (isIntercepted) {
			if (type != null && !type.equals("null")) {
				builder.append("该号码被您标记为" + type
						+ "电话，您可以点击下方按钮将号码从您的黑名单中删除");
			} else {
				builder.append("该号码被您标记为 骚扰 电话，您可以点击下方按钮将号码从您的黑名单中删除");
			}
			favoriteButtonText.setText("移除黑名单");
		} else {
			if (type != null && !type.equals("null")) {
				builder.append("该号码曾经被您标记为" + type
						+ "电话，但已被您移除黑名单，你可点击下方按钮恢复拦截");
			} else {
				builder.append("该号码曾经被您标记为 骚扰 电话，但已被您移除黑名单，你可点击下方按钮恢复拦截");
			}
			favoriteButtonText.setText("恢复拦截");
		}
		ViewUtil.highlightSpamKeywords(builder.toString(), descriptionText);
		updateStatusIcon();
	}

	/**
	 * Needs a non-null phoneInfo. The record is marked modified before FirewallActions.addWhite
	 * receives it.
	 */
	protected final void cancelIntercept() {
		phoneInfo.markModified();
		FirewallActions.addWhite(blockDao, phoneInfo);
		Toast.makeText(this, "已取消拦截", Toast.LENGTH_SHORT) .show();
	}

	/**
	 * Created in onCreate before the query task starts, so anything that posts to it has a target.
	 */
	CloudDetailHandler handler;
	/**
	 * Set only when phoneInfo was found; the show* methods cancel it if it is still showing.
	 */
	AlertDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MobclickAgent.onError(this);
		blockDao = new BlockDao(this);
		handler = new CloudDetailHandler(this);

		actionSheet = new ActionSheetLayout(this);
		actionSheet.setListener(this);
		// Each label uses the colour at the same index. onActionSelected and onCancel are empty,
		// so choosing an item has no effect in this class.
		actionSheet.setItems(new String[] { "三天", "一周", "一个月" }, new int[] {
				Color.WHITE, Color.WHITE, Color.WHITE });
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout contentView = (LinearLayout) inflater.inflate(
				R.layout.cloup_detail_item, null);

		// 初始化控件
		numberText = contentView.findViewById(R.id.number);
		labelText = contentView.findViewById(R.id.type);
		descriptionText = contentView.findViewById(R.id.add_contact);
		favoriteButtonText = contentView.findViewById(R.id.favorite_mode_text);
		statusIcon = contentView.findViewById(R.id.icon);
		blockButton = contentView.findViewById(R.id.block);
		favoriteButton = contentView.findViewById(R.id.favorite);
		rootLayout = findViewById(R.id.card_layout);
		bottomLayout = findViewById(R.id.bottom_layout);
		footerLayout = findViewById(R.id.footer_layout);
		// 设置按钮监听器
		blockButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);

		// The inflated card is placed inside the action sheet, and the sheet becomes the
		// activity's whole content view.
		actionSheet.addContentView(contentView);
		setContentView(actionSheet);
		// 获取号码信息
		Bundle data = getIntent().getExtras();
		// Without extras or a phoneInfo, the number and label keep their layout defaults, and no
		// dialog or query starts.
		if (data != null) {
			phoneInfo = (InterceptRecord) data.getSerializable("phoneInfo");
			if (phoneInfo != null) {
				String phoneNumberString = phoneInfo.getPhoneNum();
				numberText.setText(phoneNumberString);
				labelText.setText(phoneInfo.getGroup());
				// The loading dialog is shown before the task is submitted, so whichever show*
				// method runs next finds it to cancel.
				progressDialog = ViewUtil.showLoadingDialog(this, "正在查询详情，请稍后");
				ThreadPool.getExecutor().execute(new CloudDetailCheckRunnable(this, phoneNumberString));
			}
		}
		// 执行打开动画
		overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
	}

	@Override
	protected void onDestroy() {
		// Backgrounds are released first, then every view field is nulled, so no method that
		// touches these views may run after this point.
		actionSheet.recycleSheetBackground();
		ViewUtil.recycleBackground(rootLayout);
		ViewUtil.recycleBackground(bottomLayout);
		ViewUtil.recycleBackground(footerLayout);
		numberText = null;
		labelText = null;
		descriptionText = null;
		favoriteButtonText = null;
		statusIcon = null;
		blockButton = null;
		favoriteButton = null;
		bottomLayout = null;
		footerLayout = null;
		rootLayout = null;
		actionSheet = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first sets the result and finishes through returnToMain; every key, back
		// included, is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMain();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public final void onActionSelected(int index) {
	}

	@Override
	public final void onCancel() {
	}
}
