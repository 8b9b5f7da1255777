// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview): an androidx RecyclerView that shows
// header views and a footer view around the user's adapter, asks its listener for more items when
// the end of the list is reached, and offers a pull-down refresh at the top when enabled.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the user's adapter so that headers come first and an optional footer comes last, and
 * shifts every position by the header count in both directions. A grid layout manager gets a span
 * lookup that gives headers and the footer the whole row. Scrolling down, or coming to rest, with
 * the last user item on screen calls onLoadMore. It then does not ask again until the busy flag is
 * cleared, as loadMoreComplete and setNoMore do.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_FOOTER = 300000;
    private static final int TYPE_HEADER_BASE = 300001;

    private final List<View> headerViews = new ArrayList<>();
    /**
     * Null until setFootView is called. Unlike the library, which builds its own loading footer,
     * this stub then shows no footer and calls no footer callback.
     */
    private View footView;
    private CustomFooterViewCallBack footerCallBack;
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;

    private float pullStartY = -1;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * Without loading more there is no footer and onLoadMore is never asked for.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        if (loadingMoreEnabled == enabled) {
            return;
        }
        loadingMoreEnabled = enabled;
        if (!enabled) {
            isLoadingData = false;
        }
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses view as the footer; callBack hears of each load-more state change.
     */
    public void setFootView(@NonNull View view, @NonNull CustomFooterViewCallBack callBack) {
        footView = view;
        footerCallBack = callBack;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public View getFootView() {
        return footView;
    }

    /**
     * Headers are shown above the items in the order added, each across the full width.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends the current load-more: a new one can start at the next end of the list.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        if (footView != null && footerCallBack != null) {
            footerCallBack.onLoadMoreComplete(footView);
        }
    }

    /**
     * While noMore is set, reaching the end asks for nothing.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        if (footView != null && footerCallBack != null) {
            footerCallBack.onSetNoMore(footView, noMore);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.release();
        }
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layout;
            if (!(grid.getSpanSizeLookup() instanceof FullSpanLookup)) {
                grid.setSpanSizeLookup(new FullSpanLookup(grid, grid.getSpanSizeLookup()));
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0 || dx > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    /**
     * Asks for more when the last item (the row before the footer, which may have no height while
     * idle) is on screen and the list is longer than the screen.
     */
    private void checkLoadMore() {
        if (loadingListener == null || !loadingMoreEnabled || isLoadingData || isNoMore || wrapAdapter == null) {
            return;
        }
        LayoutManager layout = getLayoutManager();
        if (layout == null || wrapAdapter.innerCount() == 0) {
            return;
        }
        int lastVisible;
        if (layout instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        } else if (getChildCount() > 0) {
            lastVisible = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        } else {
            return;
        }
        int count = wrapAdapter.getItemCount();
        int lastItem = headerViews.size() + wrapAdapter.innerCount() - 1;
        if (lastVisible < lastItem || count <= layout.getChildCount()) {
            return;
        }
        isLoadingData = true;
        if (footView != null && footerCallBack != null) {
            footerCallBack.onLoadingMore(footView);
        }
        loadingListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Unlike the library, no refresh header is shown or animated here. A release more than
        // 64dp (or the touch slop, if larger) below the point where the list was at its top only
        // calls onRefresh.
        if (pullRefreshEnabled && loadingListener != null) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pullStartY = canScrollVertically(-1) ? -1 : e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pullStartY < 0 && !canScrollVertically(-1)) {
                        pullStartY = e.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (pullStartY >= 0 && !canScrollVertically(-1)
                            && e.getRawY() - pullStartY > pullThreshold()) {
                        pullStartY = -1;
                        loadingListener.onRefresh();
                    }
                    pullStartY = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pullStartY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    private float pullThreshold() {
        float distance = 64 * getResources().getDisplayMetrics().density;
        return Math.max(distance, ViewConfiguration.get(getContext()).getScaledTouchSlop());
    }

    /**
     * Gives headers and the footer the whole row of a grid; items keep their own span sizes.
     */
    private class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {

        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup inner;

        FullSpanLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup inner) {
            this.grid = grid;
            this.inner = inner;
        }

        @Override
        public int getSpanSize(int position) {
            WrapAdapter wrap = wrapAdapter;
            if (wrap == null) {
                return inner.getSpanSize(position);
            }
            if (wrap.isHeader(position) || wrap.isFooter(position)) {
                return grid.getSpanCount();
            }
            return inner.getSpanSize(position - headerViews.size());
        }
    }

    private static class FixedViewHolder extends ViewHolder {

        FixedViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
        }
    }

    /**
     * Puts the headers before and the footer after the user's items, and passes the user adapter's
     * change notifications on with the header count added to each position.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter inner;

        private final AdapterDataObserver observer = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + headerViews.size() + i, toPosition + headerViews.size() + i);
                }
            }
        };

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(observer);
        }

        void release() {
            inner.unregisterAdapterDataObserver(observer);
        }

        int innerCount() {
            return inner.getItemCount();
        }

        private boolean hasFooter() {
            return footView != null && loadingMoreEnabled;
        }

        boolean isHeader(int position) {
            return position >= 0 && position < headerViews.size();
        }

        boolean isFooter(int position) {
            return hasFooter() && position == headerViews.size() + inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return TYPE_HEADER_BASE + position;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            return inner.getItemViewType(position - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new FixedViewHolder(prepareFixedView(footView));
            }
            int headerIndex = viewType - TYPE_HEADER_BASE;
            if (headerIndex >= 0 && headerIndex < headerViews.size()) {
                return new FixedViewHolder(prepareFixedView(headerViews.get(headerIndex)));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        private View prepareFixedView(View view) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup && parent != XRecyclerView.this) {
                ((ViewGroup) parent).removeView(view);
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            return view;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onBindViewHolder(holder, position - headerViews.size());
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onBindViewHolder(holder, position - headerViews.size(), payloads);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            if (holder instanceof FixedViewHolder) {
                return false;
            }
            return inner.onFailedToRecycleView(holder);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof FixedViewHolder)) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
