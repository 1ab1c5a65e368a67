/*
 * A single indicator dot that inflates the pager_badge layout into itself and scales the child
 * with id selected horizontally to show how far its page is selected. Every constructor runs init,
 * so the selector exists before selected can be called.
 */
package com.draratro.axnmobile.ui.util.pager;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.draratro.axnmobile.R;

class PagerBageItem extends RelativeLayout {

    private View selectorView;

    public PagerBageItem(Context context) {
        super(context);
        init();
    }

    public PagerBageItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerBageItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.pager_badge, this, true);
        selectorView = findViewById(R.id.selected);
        // Starts hidden; selected sets the X scale directly, so 0 hides the selector and 1 shows
        // it at full width.
        selectorView.setScaleX(0);
    }

    public void selected(float offset) {
        selectorView.setScaleX(offset);
    }
}
