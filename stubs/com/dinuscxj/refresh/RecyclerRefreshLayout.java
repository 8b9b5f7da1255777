// Stand-in for RecyclerRefreshLayout (com.dinuscxj.refresh): a pull-to-refresh container. Pulling
// its list down from the top slides a refresh view in above it; released past the refresh view's
// height it calls OnRefreshListener.onRefresh and stays open until setRefreshing(false).
package com.dinuscxj.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A pull-to-refresh container whose touch handling moves one shared offset that translates both
 * the list child and the refresh view. A release past the refresh distance starts a refresh; any
 * other release animates the offset back to zero. The refresh distance is the refresh view's
 * measured height, or 50dp while there is none. IRefreshStatus calls go to the refresh view only
 * when it implements that interface.
 */
public class RecyclerRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {

        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_DURATION = 200;

    private final int touchSlop;
    private final int defaultRefreshDistance;

    private View refreshView;
    private OnRefreshListener listener;

    private boolean refreshing;
    private boolean beingDragged;
    private boolean pastThreshold;
    private float initialDownY;
    private float initialDragY;
    private float offset;
    private ValueAnimator animator;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        // Unlike the library, which adds a default refresh view of its own here, this stub has no
        // refresh view until setRefreshView is called, so pulls move only the list.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultRefreshDistance = (int) (50 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the refresh view. If it implements IRefreshStatus it is told each state change.
     */
    public void setRefreshView(View view, ViewGroup.LayoutParams layoutParams) {
        if (refreshView == view) {
            return;
        }
        if (refreshView != null) {
            removeView(refreshView);
        }
        refreshView = view;
        addView(view, layoutParams);
    }

    /**
     * true opens the refresh view in its refreshing state without calling the listener; false ends a
     * refresh and closes it.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            status().refreshing();
            animateOffsetTo(refreshDistance(), null);
        } else {
            status().refreshComplete();
            animateOffsetTo(0, new Runnable() {
                @Override
                public void run() {
                    status().reset();
                }
            });
        }
    }

    private float refreshDistance() {
        if (refreshView != null && refreshView.getMeasuredHeight() > 0) {
            return refreshView.getMeasuredHeight();
        }
        return defaultRefreshDistance;
    }

    private View target() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshView) {
                return child;
            }
        }
        return null;
    }

    private IRefreshStatus status() {
        if (refreshView instanceof IRefreshStatus) {
            return (IRefreshStatus) refreshView;
        }
        return NO_STATUS;
    }

    private static final IRefreshStatus NO_STATUS = new IRefreshStatus() {
        @Override
        public void reset() {
        }

        @Override
        public void refreshing() {
        }

        @Override
        public void refreshComplete() {
        }

        @Override
        public void pullToRefresh() {
        }

        @Override
        public void releaseToRefresh() {
        }

        @Override
        public void pullProgress(float pullDistance, float pullProgress) {
        }
    };

    private boolean canChildScrollUp() {
        View target = target();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp() || (animator != null && animator.isRunning())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialDownY;
                if (!beingDragged && dy > touchSlop) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - initialDownY;
                if (!beingDragged) {
                    if (dy > touchSlop && !canChildScrollUp()) {
                        startDrag();
                    } else {
                        return true;
                    }
                }
                float pull = Math.max(0, (ev.getY() - initialDragY) * DRAG_RATE);
                setPullOffset(pull);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragged = beingDragged;
                beingDragged = false;
                if (!wasDragged) {
                    return false;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= refreshDistance()) {
                    refreshing = true;
                    status().refreshing();
                    animateOffsetTo(refreshDistance(), null);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    animateOffsetTo(0, new Runnable() {
                        @Override
                        public void run() {
                            status().reset();
                        }
                    });
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void startDrag() {
        beingDragged = true;
        initialDragY = initialDownY + touchSlop;
        pastThreshold = false;
        status().pullToRefresh();
    }

    private void setPullOffset(float pull) {
        float distance = refreshDistance();
        pull = Math.min(pull, distance * 2);
        setOffset(pull);
        IRefreshStatus status = status();
        status.pullProgress(pull, pull / distance);
        boolean past = pull >= distance;
        if (past != pastThreshold) {
            pastThreshold = past;
            if (past) {
                status.releaseToRefresh();
            } else {
                status.pullToRefresh();
            }
        }
    }

    private void setOffset(float value) {
        offset = value;
        View target = target();
        if (target != null) {
            target.setTranslationY(value);
        }
        if (refreshView != null) {
            refreshView.setTranslationY(value);
        }
    }

    private void animateOffsetTo(float end, final Runnable onEnd) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, end);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = target();
        if (target != null) {
            MarginLayoutParams lp = (MarginLayoutParams) target.getLayoutParams();
            int w = width - getPaddingLeft() - getPaddingRight() - lp.leftMargin - lp.rightMargin;
            int h = height - getPaddingTop() - getPaddingBottom() - lp.topMargin - lp.bottomMargin;
            target.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, h), MeasureSpec.EXACTLY));
        }
        if (refreshView != null) {
            measureChildWithMargins(refreshView, widthMeasureSpec, 0,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        if (target != null) {
            MarginLayoutParams lp = (MarginLayoutParams) target.getLayoutParams();
            int left = getPaddingLeft() + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            target.layout(left, top, left + target.getMeasuredWidth(), top + target.getMeasuredHeight());
        }
        if (refreshView != null) {
            // Sits just above the top edge; the pull offset slides it into view.
            int width = refreshView.getMeasuredWidth();
            int left = (getWidth() - width) / 2;
            int top = getPaddingTop() - refreshView.getMeasuredHeight();
            refreshView.layout(left, top, left + width, top + refreshView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
