/*
 * Checkbox preference whose title can wrap onto several lines instead of being cut to one line
 * with an ellipsis.
 */
package com.draratro.axnmobile.ui.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CheckBoxPreferenceWithLongTitle extends CheckBoxPreference {

    public CheckBoxPreferenceWithLongTitle(Context context) {
        super(context);
    }

    public CheckBoxPreferenceWithLongTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreferenceWithLongTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        // The title view is found by the platform id android.R.id.title and reshaped before
        // super.onBindView fills in its text and checked state.
        TextView textView = view.findViewById(android.R.id.title);
        textView.setMaxLines(10);
        textView.setEllipsize(null);
        textView.setSingleLine(false);
        super.onBindView(view);
    }
}
