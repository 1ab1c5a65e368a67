/*
 * Ties a plain TextView's visibility to its content: each time text is set, the view becomes
 * VISIBLE when the stored text has at least one character and GONE when it is empty or null.
 */
package com.draratro.axnmobile.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <p>
 * TextView that is hidden as long as it doesnt contain any text.
 * </p>
 */

@SuppressLint("AppCompatCustomView")
public class AutoGoneTextView extends TextView {
    public AutoGoneTextView(Context context) {
        super(context);
    }

    public AutoGoneTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoGoneTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoGoneTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * TextView routes its other setText overloads through this one, so any text change lands here.
     * A visibility set elsewhere is overwritten on the next call.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if(length() > 0){
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
