/*
 * Handles taps on the buttons of the stranger-call popup held by FireWallService: each tap first
 * takes the popup off the window manager, then the button id picks what follows. The reporting
 * buttons hand a category label to RecordCallTask on the shared thread pool, and that task reads
 * this listener's number and service fields.
 */
package com.cloud.intecept.firewall.service;

import android.view.View;

import com.cloud.intecept.R;
import com.cloud.intecept.collection.RecordQueue;
import com.cloud.intecept.util.PhoneInfo;
import com.cloud.intecept.util.ThreadPool;
import com.cloud.intecept.util.ViewUtil;

final class ActionClickListener implements View.OnClickListener {

    /**
     * Package-private so RecordCallTask can read the caller's number.
     */
    String number;

    public ActionClickListener(FireWallService fireWallService, String number) {
        this.service = fireWallService;
        this.number = number;
    }

	@Override
	public void onClick(View v) {
	    // The null test means a second tap after the popup is gone does not call removeView again;
	    // clearing the shared field marks it dismissed.
	    if (service.popupView != null) {
	        ViewUtil.recycleBackground(service.popupView);
            service.windowManager.removeView(service.popupView);
            service.popupView = null;
        }
		switch (v.getId()) {
		case R.id.stranger_hangup:
		    break;
		case R.id.stranger_add_contact:
		    // The number leaves RecordQueue before the contact editor opens, as it does in
		    // RecordCallTask.
		    RecordQueue.remove(number);
		    PhoneInfo.openInsertContact(service, number);
		    break;
		default:
            String category = null;
            switch (v.getId()) {
            case R.id.stranger_fraud:
                category = "诈骗";
                break;
            case R.id.stranger_harass:
                category = "骚扰";
                break;
            case R.id.stranger_advertisement:
                category = "推销";
                break;
            }
            // Any other id ends with the same label as the harass button.
            if (category == null) {
                category = "骚扰";
            }
            ThreadPool.getExecutor().execute(new RecordCallTask(this, category));
		    break;
		}
	}

    final FireWallService service;
}
