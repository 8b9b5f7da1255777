/*
 * Stand-in for the vendored tab layout's missing classes (com.kekstudio.dachshundtablayout): a
 * material TabLayout that hides its own indicator and instead draws an AnimatedIndicatorInterface
 * (a LineMoveIndicator unless another is set) under the selected tab, moving it with the ViewPager
 * while the pager scrolls.
 */
package com.kekstudio.dachshundtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kekstudio.dachshundtablayout.indicators.AnimatedIndicatorInterface;
import com.kekstudio.dachshundtablayout.indicators.LineMoveIndicator;

public class DachshundTabLayout extends TabLayout implements ViewPager.OnPageChangeListener {
    private AnimatedIndicatorInterface animatedIndicator;
    private ViewPager viewPager;
    private int currentPosition;
    private float positionOffset;

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tab strip's own indicator is replaced by the animated one.
        setSelectedTabIndicatorHeight(0);
        setWillNotDraw(false);
        animatedIndicator = new LineMoveIndicator(this);
    }

    public void setAnimatedIndicator(AnimatedIndicatorInterface animatedIndicator) {
        this.animatedIndicator = animatedIndicator;
        updateIndicator();
    }

    @Override
    public void setupWithViewPager(@Nullable ViewPager viewPager, boolean autoRefresh) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        super.setupWithViewPager(viewPager, autoRefresh);
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            currentPosition = viewPager.getCurrentItem();
            positionOffset = 0f;
            updateIndicator();
        }
    }

    /** The tab the indicator starts from: the pager's page left of (or at) the visible area. */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Left edge of the tab at position, in this layout's scrolled content; 0 if there is none. */
    public int getChildXLeft(int position) {
        View tab = getTabView(position);
        return tab == null ? 0 : getChildAt(0).getLeft() + tab.getLeft();
    }

    public int getChildXRight(int position) {
        View tab = getTabView(position);
        return tab == null ? 0 : getChildAt(0).getLeft() + tab.getRight();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        this.positionOffset = positionOffset;
        updateIndicator();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Tab edges are only known after layout.
        if (viewPager == null) {
            currentPosition = Math.max(0, getSelectedTabPosition());
            positionOffset = 0f;
        }
        updateIndicator();
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animatedIndicator != null && getTabCount() > 0) {
            animatedIndicator.draw(canvas);
        }
    }

    private void updateIndicator() {
        if (animatedIndicator != null) {
            animatedIndicator.setPositionOffset(positionOffset);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Nullable
    private View getTabView(int position) {
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return null;
        }
        return ((ViewGroup) getChildAt(0)).getChildAt(position);
    }
}
