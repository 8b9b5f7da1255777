// Stand-in for Banner (com.ms.banner): a FrameLayout holding an androidx ViewPager that pages one
// view per item, made and filled by a BannerViewHolder; it can advance on its own while attached.
package com.ms.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ms.banner.holder.BannerViewHolder;
import com.ms.banner.holder.HolderCreator;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Banner extends FrameLayout {

    private static final long DELAY_TIME = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private List<?> pages = new ArrayList<>();
    private HolderCreator creator;
    private boolean autoPlay;
    private boolean started;
    private boolean attached;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            scheduleNext();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        scheduleNext();
        return this;
    }

    /**
     * The class needs a public no-argument constructor.
     */
    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            viewPager.setPageTransformer(true, transformer.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create page transformer " + transformer.getName(), e);
        }
        return this;
    }

    /**
     * Takes the items and the creator of their holders; start() shows them.
     */
    public Banner setPages(List<?> pages, HolderCreator creator) {
        this.pages = pages == null ? new ArrayList<>() : new ArrayList<>(pages);
        this.creator = creator;
        return this;
    }

    /**
     * Shows the pages from the first one, each made by a new holder.
     */
    public Banner start() {
        started = true;
        viewPager.setAdapter(new PageAdapter(pages, creator));
        viewPager.setCurrentItem(0, false);
        scheduleNext();
        return this;
    }

    private void scheduleNext() {
        handler.removeCallbacks(advance);
        if (started && autoPlay && attached && pages.size() > 1) {
            handler.postDelayed(advance, DELAY_TIME);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    /**
     * A finger on the banner holds the auto-play; it resumes on release.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(advance);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    private static class PageAdapter extends PagerAdapter {

        private final List<?> items;
        private final HolderCreator creator;
        private final BannerViewHolder[] holders;
        private final View[] views;

        PageAdapter(List<?> items, HolderCreator creator) {
            this.items = items;
            this.creator = creator;
            this.holders = new BannerViewHolder[items.size()];
            this.views = new View[items.size()];
        }

        @Override
        public int getCount() {
            return creator == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            if (holders[position] == null) {
                holders[position] = creator.createViewHolder();
                views[position] = holders[position].createView(context);
            }
            View view = views[position];
            holders[position].onBind(context, position, items.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
