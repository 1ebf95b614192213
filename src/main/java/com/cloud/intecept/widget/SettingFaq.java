/*
 * Detail row with a titled label that opens FaqActivity from the row's context when clicked.
 */
package com.cloud.intecept.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.cloud.intecept.FaqActivity;
import com.cloud.intecept.R;

public class SettingFaq extends SettingItemDetail {

    public SettingFaq(Context context) {
        this(context, null);
    }

    public SettingFaq(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView.setText(R.string.settings_faq);
    }

    @Override
    protected final void onItemClick() {
        Intent intent = new Intent(context, FaqActivity.class);
        context.startActivity(intent);
    }

}
