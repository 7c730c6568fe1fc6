/*
 * Adds a loading row after the wrapped adapter's items while keepOnAppending is true. When that
 * row is displayed, getView creates the pending view once and starts an AppendTask.
 * cacheInBackground runs off the UI thread, while appendCachedData and the notify run back on it.
 * Clearing pendingView afterwards lets the next display of the row start another load; a false
 * result or an exception removes the row.
 */
package com.zenveria.android.ui.adapter;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.zenveria.android.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class EndlessAdapter extends AdapterWrapper {

    private View pendingView;

    public final AtomicBoolean keepOnAppending = new AtomicBoolean(true);

    /**
     * Exceptions from cacheInBackground are returned rather than thrown, so onPostExecute handles
     * them on the UI thread.
     */
    class AppendTask extends AsyncTask<Void, Void, Exception> {

        private boolean keepAppending;

        @Override
        protected Exception doInBackground(Void... v) {
            Exception ex = null;

            try {
                keepAppending = cacheInBackground();
            } catch (Exception e) {
                ex = e;
            }

            return ex;
        }

        @Override
        protected void onPostExecute(Exception ex) {
            if (ex == null) {
                keepOnAppending.set(keepAppending);
                // Observers are notified when data was appended or when loading stops, so the
                // extra row disappears.
                if (appendCachedData() || !keepAppending) {
                    notifyDataSetChanged();
                }
            } else {
                keepOnAppending.set(onException(pendingView, ex));
                notifyDataSetChanged();
            }

            pendingView = null;
        }
    }

    public EndlessAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    @Override
    public int getCount() {
        // With 20 wrapped items and appending on, the count is 21 and position 20 is the loading
        // row.
        return keepOnAppending.get() ? super.getCount() + 1 : super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps the list from recycling the pending view into other rows.
        return position == getWrappedAdapter().getCount()
               ? IGNORE_ITEM_VIEW_TYPE
               : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == super.getCount() && keepOnAppending.get()) {
            if (pendingView == null) {
                pendingView = getPendingView(parent);

                AppendTask task = new AppendTask();
                task.execute();
            }

            return pendingView;
        }

        return super.getView(position, convertView, parent);
    }

    protected abstract View getPendingView(ViewGroup parent);

    protected abstract boolean cacheInBackground();

    protected abstract boolean appendCachedData();

    /**
     * Logs the error and turns appending off; the pending view is not used.
     */
    protected static boolean onException(View pendingView, Exception e) {
        Logger.getLogger().e("Exception in cacheInBackground()", e);

        return false;
    }
}
