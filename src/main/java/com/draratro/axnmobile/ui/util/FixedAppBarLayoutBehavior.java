/*
 * An AppBarLayout behavior that blocks dragging the bar itself and, for nested scrolling, hands
 * the base behavior the CoordinatorLayout two levels up when one exists there instead of the
 * direct parent. The start, pre-scroll, scroll and stop callbacks each apply the same redirect, so
 * one nested scroll sequence is handled against one coordinator, while layout and measure pass
 * through unchanged.
 */
package com.draratro.axnmobile.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FixedAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public FixedAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // canDrag returning false means touch drags on the bar never move it; it still moves
        // through nested scrolling.
        setDragCallback(new DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                return false;
            }
        });
    }

    /**
     * Layout and measure keep the direct parent; only the nested scroll callbacks redirect.
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        return super.onLayoutChild(parent, abl, layoutDirection);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, AppBarLayout child, int parentWidthMeasureSpec,
                                  int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec,
                heightUsed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx,
                                  int dy, int[] consumed, int type) {
        // Requires the coordinator to have a parent, since getParent() is dereferenced again; the
        // swap only replaces the local argument.
        if (coordinatorLayout.getParent().getParent() instanceof CoordinatorLayout) {
            coordinatorLayout = (CoordinatorLayout) coordinatorLayout.getParent().getParent();
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout abl,
                                   final View target, final int type) {
        // Same redirect as the other callbacks, so the stop reaches the coordinator that handled
        // the scroll.
        if (coordinatorLayout.getParent().getParent() instanceof CoordinatorLayout) {
            super.onStopNestedScroll((CoordinatorLayout) coordinatorLayout.getParent().getParent(), abl, target, type);
        } else {
            super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        }
    }
    @Override
    public boolean onStartNestedScroll(
            final CoordinatorLayout parent,
            final AppBarLayout child,
            final View directTargetChild,
            final View target,
            final int nestedScrollAxes,
            final int type) {
        CoordinatorLayout childCoordinatorLayout = parent;
        // Acceptance of the scroll is decided against the outer coordinator when present, matching
        // the later scroll callbacks.
        if (parent.getParent().getParent() instanceof CoordinatorLayout) {
            childCoordinatorLayout = (CoordinatorLayout) parent.getParent().getParent();
        }
        return super.onStartNestedScroll(childCoordinatorLayout, child, directTargetChild, target, nestedScrollAxes,
                type);
    }

    @Override
    public void onNestedScroll(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int type
    ) {
        // Unconsumed scroll is likewise forwarded against the outer coordinator.
        if (coordinatorLayout.getParent().getParent() instanceof CoordinatorLayout) {
            coordinatorLayout = (CoordinatorLayout) coordinatorLayout.getParent().getParent();
        }
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }
}
