/*
 * A grid view with header and footer support that can overlay an IndexScroller index bar. Turning
 * fast scroll on builds the scroller with whatever design is stored at that moment. Design,
 * adapter and size changes are then forwarded to it while it exists. It is drawn after the grid,
 * and it gets the first chance at every touch, both when touches are intercepted from children and
 * in onTouchEvent. A gesture detector, built on first touch, shows the bar whenever the list is
 * flung.
 */
package com.draratro.axnmobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListAdapter;

import com.draratro.axnmobile.SonyMobileApplication;
import com.draratro.axnmobile.model.AppJsonModels.BasicDesign;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class IndexableAbsListView extends GridViewWithHeaderAndFooter {
	private boolean mIsFastScrollEnabled = false;
	private IndexScroller mScroller = null;
	private GestureDetector mGestureDetector = null;
	private BasicDesign design;

	public IndexableAbsListView(Context context) {
		super(context);

	}

	public IndexableAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableAbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isFastScrollEnabled() {
		return mIsFastScrollEnabled;
	}

	public void setFastScrollEnabled(boolean enabled) {
		mIsFastScrollEnabled = enabled;
		if (mIsFastScrollEnabled) {
			if (mScroller == null) {
				// If setDesign has not been called yet, the scroller starts with a null design and
				// only gets one when setDesign forwards it later.
				mScroller = new IndexScroller(SonyMobileApplication.getContext(), this, design);
			}
		} else {
			if (mScroller != null) {
				mScroller.hide();
				// Dropping the scroller means re-enabling builds a fresh one, which takes the
				// list's adapter at that moment.
				mScroller = null;
			}
		}
	}

	public void setDesign(BasicDesign design) {
		this.design = design;
		if (mScroller != null) mScroller.setDesign(design);
	}

	public void hideScroller() {
		if (mScroller != null) {
			mScroller.hide();
		}
	}

	public void showScroller() {
		if (mScroller != null) {
			mScroller.show();
		}
	}

	/**
	 * Hands the scroller a new adapter without changing the grid's own adapter; it does nothing
	 * while fast scroll is off.
	 */
	public void updateIndeces(Adapter adapter) {
		if (mScroller != null) {
			mScroller.setAdapter(adapter);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The grid paints first so the index bar lands on top of the rows.
		super.draw(canvas);
		if (mScroller != null)
			mScroller.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the index scroller consume the touch first
		if (mScroller != null && mScroller.onTouchEvent(ev))
			return true;

		if (mGestureDetector == null) {
			mGestureDetector =
					new GestureDetector(SonyMobileApplication.getContext(),
							new GestureDetector.SimpleOnGestureListener() {
								@Override
								public boolean onFling(final MotionEvent e1,
								                       final MotionEvent e2, final float velocityX,
								                       final float velocityY) {
									// If fling happens, index bar shows
									if (mScroller != null) {
										mScroller.show();
									}

									return super.onFling(e1, e2, velocityX, velocityY);
								}

							});
		}
		// The detector's result is ignored, so spotting a fling never consumes the event and the
		// grid still scrolls normally below.
		mGestureDetector.onTouchEvent(ev);

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept touches that land on the index bar.
		if (mScroller != null && mScroller.contains(ev.getX(), ev.getY())) {
			// Once this returns true, the rest of the gesture goes to this view's onTouchEvent,
			// where the scroller handles it before the grid does.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (mScroller != null) {
			mScroller.setAdapter(adapter);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mScroller != null) {
			// The scroller gets the new size only after the grid has applied it.
			mScroller.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}

}
