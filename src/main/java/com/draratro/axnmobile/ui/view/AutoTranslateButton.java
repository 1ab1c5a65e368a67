/*
 * Button whose label can come from a string resource named in XML and passed through
 * HomeActivity.getTranslation. Each constructor ends by calling init, which reads that resource id
 * and, when one is given, calls translateText.
 */
package com.draratro.axnmobile.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.HomeActivity;

@SuppressLint("AppCompatCustomView")
public class AutoTranslateButton extends AppCompatButton {


    public AutoTranslateButton(Context context) {
        super(context);
        init(null);
    }

    public AutoTranslateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoTranslateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AutoTranslateButton);
        int resourceId = typedArray.getResourceId(0 , 0);
        typedArray.recycle();

        // A missing attribute, including the null attrs from the one-argument constructor, yields
        // 0, and the label then stays as the superclass set it.
        if(resourceId != 0){
            translateText(resourceId);
        }
    }

    public void translateText(@StringRes int resId) {
        // The entry name is the resource's own name, so R.string.use_mobile_data_warning_yes gives
        // the key use_mobile_data_warning_yes, the same pairing CellularDataWarningDialog passes
        // by hand.
        String key = getResources().getResourceEntryName(resId);
        setText(HomeActivity.getTranslation(getContext(), resId, key));
    }
}
