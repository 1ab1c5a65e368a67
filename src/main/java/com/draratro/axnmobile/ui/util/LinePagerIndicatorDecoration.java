package com.draratro.axnmobile.ui.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws one short line per page in a strip under a horizontal, paging RecyclerView. The line of
 * the page that fills most of the view is drawn opaque, the others translucent.
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    private static final float DP = Resources.getSystem().getDisplayMetrics().density;

    private final int colorActive = Color.WHITE;
    private final int colorInactive = Color.argb(102, 255, 255, 255);

    /**
     * Height of the strip reserved under every item for the indicator.
     */
    private final int indicatorHeight = (int) (DP * 16);
    private final float indicatorItemLength = DP * 16;
    private final float indicatorItemPadding = DP * 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicatorDecoration() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DP * 2);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (itemCount == 0) {
            return;
        }

        // The lines are centred horizontally in the middle of the reserved strip.
        float totalLength = indicatorItemLength * itemCount + indicatorItemPadding * (itemCount - 1);
        float startX = (parent.getWidth() - totalLength) / 2f;
        float posY = parent.getHeight() - indicatorHeight / 2f;

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int active = layoutManager.findFirstVisibleItemPosition();
        View activeChild = layoutManager.findViewByPosition(active);
        // Once the first visible page has moved more than half its width out to the left, the
        // next page is the active one.
        if (activeChild != null && -activeChild.getLeft() > activeChild.getWidth() / 2) {
            active++;
        }

        for (int i = 0; i < itemCount; i++) {
            paint.setColor(i == active ? colorActive : colorInactive);
            float x = startX + i * (indicatorItemLength + indicatorItemPadding);
            c.drawLine(x, posY, x + indicatorItemLength, posY, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = indicatorHeight;
    }
}
