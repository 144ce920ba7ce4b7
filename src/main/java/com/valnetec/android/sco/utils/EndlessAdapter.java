/*
 * Wraps a ListAdapter and adds one trailing pending row while more pages may exist. Rendering that
 * row starts an AppendTask on a shared thread pool, which calls cacheInBackground and posts its
 * outcome to the main thread. There onTaskDone calls appendCachedData and updates keepOnAppending.
 * An observer on the wrapped adapter forwards its change notices to this adapter. Only the
 * current, uncancelled task whose list still shows this adapter applies its result.
 */
package com.valnetec.android.sco.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 分页加载的适配器：包装实际的列表适配器，在列表末尾显示一行"加载中"，
 * 该行被显示时在后台线程调用cacheInBackground()取下一页，
 * 完成后在主线程调用appendCachedData()并刷新列表；
 * cacheInBackground()返回false或抛出异常后不再加载，直到restartAppending()。
 * 后台线程没有Looper，在cacheInBackground()里弹Toast会抛异常，同样按异常处理（结束加载，不崩溃）。
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private static final String TAG = "EndlessAdapter";
    /**
     * Shared by all instances, so idle worker threads are reused across lists.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final ListAdapter wrapped;
    private final int pendingResource;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private View pendingView;
    /**
     * While true, getCount reports one extra row at index wrapped.getCount(), which renders the
     * pending view.
     */
    private volatile boolean keepOnAppending = true;
    /**
     * At most one load at a time. Null means none is running or the last one finished or was
     * stopped.
     */
    private AppendTask task;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        this.context = context;
        this.wrapped = wrapped;
        this.pendingResource = pendingResource;
        // The observer calls the superclass methods directly. this.notifyDataSetChanged would go
        // back to the wrapped adapter and loop.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                EndlessAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                EndlessAdapter.super.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * 后台线程执行：取下一页数据暂存，返回是否还有更多数据
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * 主线程执行：把暂存的数据加入被包装适配器的数据中
     */
    protected abstract void appendCachedData();

    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    /**
     * 取消正在执行的加载，其结果被丢弃
     */
    public void stopLastTask() {
        // Clearing the field lets the next pending-row render start a new task. The old task's
        // result is dropped in onTaskDone.
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * 重新允许加载(重置查询后调用)
     */
    public void restartAppending() {
        // Sends no notification itself. The pending row reappears on the next data change.
        keepOnAppending = true;
    }

    @Override
    public void notifyDataSetChanged() {
        if (wrapped instanceof BaseAdapter) {
            // the observer registered on the wrapped adapter notifies this one
            ((BaseAdapter) wrapped).notifyDataSetChanged();
        } else {
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // For example, 20 wrapped rows report 21 while appending and 20 once loading has ended.
        return keepOnAppending ? wrapped.getCount() + 1 : wrapped.getCount();
    }

    private boolean isPendingPosition(int position) {
        return keepOnAppending && position == wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The pending position has no item, so it returns null. getItemId likewise returns -1 for
        // it.
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        // One type is reserved beyond the wrapped adapter's own types.
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPendingPosition(position)) {
            // ITEM_VIEW_TYPE_IGNORE keeps the pending view out of the list's recycler, so it is
            // never passed to the wrapped getView as a convertView.
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }
        return wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The pending row is disabled, so not all items can be enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingPosition(position) && position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isPendingPosition(position)) {
            // Inflated once and reused for every later render of the pending row.
            if (pendingView == null) {
                pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
            }
            // Repeated renders of the pending row during a load reuse the running task instead of
            // starting another.
            if (task == null) {
                task = new AppendTask(parent);
                task.start();
            }
            return pendingView;
        }
        return wrapped.getView(position, convertView, parent);
    }

    private void onTaskDone(AppendTask done, boolean hasMore, Throwable error) {
        // Results from a stopped task, or from a task replaced after stopLastTask, are ignored.
        // The cancelled check also covers a cancel that arrived after the result was posted.
        if (done != task || done.cancelled) {
            return;
        }
        task = null;
        // A list given another adapter meanwhile (a new query or month) drops this result, so the
        // old page's rows don't reach the list data that the new adapter shows.
        if (done.list instanceof AdapterView && !shows((AdapterView<?>) done.list)) {
            return;
        }
        // Any failure ends appending, which removes the pending row until restartAppending.
        if (error != null) {
            Log.e(TAG, "cacheInBackground failed", error);
            keepOnAppending = false;
        } else {
            appendCachedData();
            // A result of false removes the pending row on the following notify.
            keepOnAppending = hasMore;
        }
        notifyDataSetChanged();
    }

    /**
     * Unwraps one WrapperListAdapter layer, such as the adapter a ListView builds when it has
     * headers or footers, before comparing with this adapter.
     */
    private boolean shows(AdapterView<?> list) {
        Adapter shown = list.getAdapter();
        if (shown instanceof WrapperListAdapter) {
            shown = ((WrapperListAdapter) shown).getWrappedAdapter();
        }
        return shown == this;
    }

    private class AppendTask implements Runnable {
        volatile boolean cancelled = false;
        private Future<?> future;
        final ViewGroup list;

        AppendTask(ViewGroup list) {
            this.list = list;
        }

        void start() {
            future = EXECUTOR.submit(this);
        }

        void cancel() {
            cancelled = true;
            if (future != null) {
                // Interrupts the worker thread, so blocking calls inside cacheInBackground may end
                // early.
                future.cancel(true);
            }
        }

        @Override
        public void run() {
            boolean hasMore = false;
            Throwable error = null;
            try {
                // Catches every Throwable, including errors, so a failing page load reaches
                // onTaskDone instead of killing the worker.
                hasMore = cacheInBackground();
            } catch (Throwable e) {
                error = e;
            }
            // A task cancelled during loading posts nothing, so appendCachedData never sees its
            // cached page.
            if (cancelled) {
                return;
            }
            final boolean result = hasMore;
            final Throwable failure = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onTaskDone(AppendTask.this, result, failure);
                }
            });
        }
    }
}
