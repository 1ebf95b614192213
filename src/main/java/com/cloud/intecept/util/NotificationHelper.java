/*
 * Shows two pieces of UI. One is an ongoing do-not-disturb notification that opens Main with page
 * index 3. The other is a full-screen system overlay shown only on first run. The first-run flag
 * is cleared and committed before the overlay is built, so the overlay is not attempted again even
 * if adding the view fails. The overlay's click listener removes the overlay and frees its bitmap.
 */
package com.cloud.intecept.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cloud.intecept.Main;
import com.cloud.intecept.R;

public final class NotificationHelper {

	public static void showDisturbModeNotification(Context ctx) {
		Notification notification = new Notification();
		notification.icon = R.drawable.disturb;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// FLAG_NO_CLEAR keeps the notification when the user clears all. It is posted under tag
		// "LMA" with id 3, so reposting replaces it and cancelling needs both values.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(ctx, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("pageIndex", 3);
		// Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent
		// carrying the newest extras.
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = Notification.Builder.recoverBuilder(ctx, notification).setContentTitle("免打扰模式开启").setContentText("在免打扰模式中将拦截所有来电，如需接听请关闭免打扰模式").setContentIntent(pi).build();
		notificationManager.notify("LMA", 3, notification);		
	}
	
	public static LinearLayout showFirstRunOverlay(Context ctx) {
		LinearLayout mask = null;
		if (ctx.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE).getBoolean("first", true)) {
			SharedPreferences.Editor edit = ctx.getSharedPreferences("com.cloud.intecept_preferences", Context.MODE_PRIVATE).edit();
			edit.putBoolean("first", false);
			edit.commit();
			LayoutInflater inflater  = LayoutInflater.from(ctx);
			mask = (LinearLayout) inflater.inflate(R.layout.mask, null);
			ImageView firstRunImg = mask.findViewById(R.id.first_run_mask_img);
			ViewUtil.setScaledImage(ctx, firstRunImg, R.drawable.mask);
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			// TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission.
			// FILL_PARENT on both axes makes the mask cover the whole screen.
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
			wm.addView(mask, params);
			mask.setOnClickListener(new DismissOverlayListener(wm, firstRunImg));
		}

		// Returns null when the overlay was already shown, otherwise the mask view that was added.
		return mask;
	}
	
}
