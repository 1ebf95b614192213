/*
 * Runs Main's UI updates for messages from worker threads and listeners. A message is dropped once
 * Main is gone; otherwise any showing loading dialog is cancelled before msg.what is dispatched.
 * Codes 2 and 3 refresh, 0 scrolls to a record, the tab ids switch to pages 0 to 3, and 100
 * refreshes the stranger panel. Codes 4 to 6 are the number-check results sent by
 * MainCheckRunnable.
 */
package com.cloud.intecept;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cloud.intecept.history.InterceptRecord;
import com.cloud.intecept.collection.RecordHistory;

import java.lang.ref.WeakReference;

final class MainHandler extends Handler {
	private final WeakReference<Main> mainRef;

	public MainHandler(Main main) {
		mainRef = new WeakReference<>(main);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		Main main = mainRef.get();
		if (main != null) {
			// Every message cancels the loading dialog, even one that only switches a page.
			if (main.loadingDialog != null && main.loadingDialog.isShowing()) {
				main.loadingDialog.cancel();
			}

			switch (msg.what) {
			case 2:
				main.refreshAll();
				break;
			case 3:
				main.refreshRecords();
				break;
			case 0:
				// A negative index means the record is no longer in RecordHistory, and then
				// nothing scrolls.
				int index = RecordHistory.indexOf((InterceptRecord)msg.obj);
				if (index >= 0 && main.recordPanel != null) {
					Main.scrollToItem(index, main.recordPanel);
				}
				break;
			case R.id.tab_call:
				main.switchPage(0, true);
				break;
			case R.id.tab_stranger:
				main.switchPage(1, true);
				break;
			case R.id.tab_setting:
				main.switchPage(2, true);
				break;
			case R.id.tab_about:
				main.switchPage(3, true);
				break;
			case 100:
				if (main.strangerPanel != null) {
					main.strangerPanel.refreshViews();
				}
				break;
			case R.id.expand_row_detail:
				main.showAddNumberDialog();
				break;
			case 4:
				Toast.makeText(main, "\u53f7\u7801\u5df2\u5728\u9ed1\u540d\u5355\u5e93\u4e2d", Toast.LENGTH_SHORT)
					.show();
				break;
			case 5:
				Toast.makeText(main, "\u53f7\u7801\u5728\u60a8\u7684\u6536\u85cf\u4e2d", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// Only result 6 carries the number in msg.obj, and the confirm dialog needs it.
				Main.showConfirmDialog(main, (String) msg.obj);
			}
		}
	}
}
