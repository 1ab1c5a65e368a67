/*
 * TextView that, like AutoTranslateButton, takes its text from a string resource named in XML and
 * passed through HomeActivity.getTranslation. Here the result is parsed as HTML first, so markup
 * in the translation shows as styled spans.
 */
package com.draratro.axnmobile.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.AttributeSet;

import com.draratro.axnmobile.R;
import com.draratro.axnmobile.ui.HomeActivity;

@SuppressLint("AppCompatCustomView")
public class AutoTranslateTextView extends AppCompatTextView {


    public AutoTranslateTextView(Context context) {
        super(context);
        init(null);
    }

    public AutoTranslateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AutoTranslateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AutoTranslateTextView);
        int resourceId = typedArray.getResourceId(0 , 0);
        typedArray.recycle();

        // With no attribute, or with null attrs from the one-argument constructor, the id is 0 and
        // the text stays as the superclass set it.
        if(resourceId != 0){
            translateText(resourceId);
        }
    }

    public void translateText(@StringRes int resId) {
        // The resource's entry name serves as the translation key, so a resource named
        // invalid_email is looked up under the key invalid_email.
        String key = getResources().getResourceEntryName(resId);
        setText(Html.fromHtml(HomeActivity.getTranslation(getContext(), resId, key)));
    }
}
