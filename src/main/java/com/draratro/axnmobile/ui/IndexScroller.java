package com.draratro.axnmobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.SectionIndexer;

import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;

/**
 * Index bar drawn along the right edge of an {@link IndexableAbsListView}. It lists the sections
 * of the list's SectionIndexer adapter from top to bottom; touching or dragging over a letter
 * scrolls the list to the first item of that section.
 */
public class IndexScroller {

    private final IndexableAbsListView listView;
    private final float density;
    private final float barWidth;
    private final float barMargin;
    private final float barPadding;

    private SectionIndexer indexer;
    private Object[] sections;
    private RectF barRect;
    private boolean visible = true;
    private boolean indexing = false;
    private int currentSection = -1;

    /**
     * Colours come from the design; until a design is given the letters are white on a
     * translucent black bar.
     */
    private int barColor = Color.argb(64, 0, 0, 0);
    private int textColor = Color.WHITE;
    private int selectedTextColor = Color.WHITE;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexScroller(Context context, IndexableAbsListView listView, BasicDesign design) {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;
        barWidth = 20 * density;
        barMargin = 4 * density;
        barPadding = 4 * density;
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setDesign(design);
        // The list may already hold its adapter and have its size when the scroller is built.
        setAdapter(listView.getAdapter());
        onSizeChanged(listView.getWidth(), listView.getHeight(), 0, 0);
    }

    public void setDesign(BasicDesign design) {
        if (design != null) {
            barColor = Color.argb(64, Color.red(design.getMainColor()), Color.green(design.getMainColor()), Color.blue(design.getMainColor()));
            textColor = design.getTxtColor();
            selectedTextColor = design.getSecondaryColor();
        }
        listView.invalidate();
    }

    /**
     * Only a SectionIndexer gives sections; any other adapter leaves the bar empty.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            sections = indexer.getSections();
        } else {
            indexer = null;
            sections = null;
        }
        listView.invalidate();
    }

    public void show() {
        visible = true;
        listView.invalidate();
    }

    public void hide() {
        visible = false;
        indexing = false;
        currentSection = -1;
        listView.invalidate();
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        barRect = new RectF(w - barMargin - barWidth, barMargin, w - barMargin, h - barMargin);
    }

    public void draw(Canvas canvas) {
        if (!visible || barRect == null || sections == null || sections.length == 0) {
            return;
        }

        barPaint.setColor(barColor);
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);

        float sectionHeight = getSectionHeight();
        float textHeight = textPaint.descent() - textPaint.ascent();
        for (int i = 0; i < sections.length; i++) {
            textPaint.setColor(i == currentSection ? selectedTextColor : textColor);
            float baseline = barRect.top + barPadding + sectionHeight * i
                    + (sectionHeight - textHeight) / 2 - textPaint.ascent();
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), baseline, textPaint);
        }
    }

    /**
     * Claims a touch that starts on the visible bar and every later event of that gesture.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains(ev.getX(), ev.getY())) {
                    indexing = true;
                    scrollToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    // Dragging above or below the bar keeps the first or last section.
                    scrollToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    currentSection = -1;
                    listView.invalidate();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * True when the bar is shown with at least one section and the point lies on it: right of its
     * left edge, between its top and bottom.
     */
    public boolean contains(float x, float y) {
        return visible && barRect != null && sections != null && sections.length > 0
                && x >= barRect.left && y >= barRect.top && y <= barRect.bottom;
    }

    private float getSectionHeight() {
        return (barRect.height() - 2 * barPadding) / sections.length;
    }

    private void scrollToSection(float y) {
        if (indexer == null || sections == null || sections.length == 0) {
            return;
        }
        int section = (int) ((y - barRect.top - barPadding) / getSectionHeight());
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (section != currentSection) {
            currentSection = section;
            listView.setSelection(indexer.getPositionForSection(section));
        }
        listView.invalidate();
    }
}
