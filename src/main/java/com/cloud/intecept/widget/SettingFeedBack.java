/*
 * Detail row that opens the UMFeedbackService feedback screen with the row's context when clicked.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.umeng.fb.UMFeedbackService;

public class SettingFeedBack extends SettingItemDetail {

    public SettingFeedBack(Context context) {
        this(context, null);
    }

    public SettingFeedBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText("反馈");
    }

    @Override
    protected final void onItemClick() {
        UMFeedbackService.openUmengFeedbackSDK(context);
    }

}
