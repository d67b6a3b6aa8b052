/*
 * Fills a dropdown list from results that a delegate fetches asynchronously, cached by query text.
 * The Filter's background performFiltering asks the delegate for data and blocks on a latch until
 * the callback fires, then publishResults swaps in the new item list. Only a filter from the most
 * recent getFilter call may publish, so results from older filters are dropped. Rows are inflated
 * and bound through the delegate.
 */
package com.mivafen.base.adapter;

import android.content.Context;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AutoCompleteAdapter<T> extends BaseAdapter implements Filterable {

    public interface DataProviderCallback<V> {
        void onData(List<V> data);

        void onError();
    }

    public interface AutoCompleteAdapterDelegate<V> {
        /**
         * fetch must eventually call onData or onError, or the filtering thread stays blocked on
         * the latch until it is interrupted.
         */
        void fetch(final String name, DataProviderCallback callback);

        void bind(View v, V item);

        int getViewResource();
    }

    private final String TAG = AutoCompleteAdapter.class.getSimpleName();

    private static final int MAX_CACHE_ENTRIES = 25;
    /**
     * Holds results for up to 25 query strings and evicts the least recently used beyond that;
     * only successful fetches are stored, keyed by the exact untrimmed constraint.
     */
    private final LruCache<String, List<T>> cache = new LruCache<>(MAX_CACHE_ENTRIES);

    private final Context context;

    /**
     * Stamp of the latest getFilter call; a filter carrying an older stamp publishes nothing.
     */
    private long timeStamp;

    /**
     * When true, a null or blank constraint skips fetching and publishes an empty list.
     */
    private boolean ignoreEmpty = true;

    public AutoCompleteAdapter(Context context) {
        this.context = context;
    }

    private List<T> items = new ArrayList<>();
    private AutoCompleteAdapterDelegate<T> delegate;

    /**
     * Constraint text of the last published results, with null stored as "".
     */
    private String currentConstraint = "";

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(context, delegate.getViewResource(), null);
        }
        delegate.bind(v, (T) getItem(position));
        return v;
    }

    /**
     * Items must be Serializable, or the cast throws ClassCastException.
     */
    public Serializable getObject(int index) {
        return (Serializable) items.get(index);
    }

    public Filter getFilter() {
        // Each call restamps, so only the Filter returned last can update the list.
        timeStamp = System.currentTimeMillis();
        final long queryTimestamp = timeStamp;

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final List<Object> returnItems = new ArrayList<>();
                FilterResults filterResults = new FilterResults();
                // For example, with ignoreEmpty true the constraint "  " trims to empty and
                // nothing is fetched; with it false, even null is queried as "".
                if (!ignoreEmpty || !(constraint == null || constraint.toString().trim().equals(""))) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    final String queryTerm = (constraint == null) ? "" : constraint.toString();
                    final List<T> terms = cache.get(queryTerm);
                    if (terms != null) {
                        returnItems.clear();
                        returnItems.addAll(terms);
                    } else if (delegate != null) {
                        delegate.fetch(queryTerm, new DataProviderCallback<T>() {
                            @Override
                            public void onData(List<T> data) {
                                returnItems.clear();
                                returnItems.addAll(data);
                                cache.put(queryTerm, data);
                                latch.countDown();
                            }

                            @Override
                            public void onError() {
                                returnItems.clear();
                                latch.countDown();
                            }
                        });
                        // Wait for the query to complete
                        try {
                            // performFiltering runs on a worker thread, so blocking here leaves
                            // the UI thread free to deliver the callback; the latch also makes the
                            // callback's writes to returnItems visible once await returns.
                            latch.await();
                        } catch (InterruptedException e) {
                            returnItems.clear();
                        }
                    }
                    filterResults.values = returnItems;
                    filterResults.count = returnItems.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {


                if (timeStamp == queryTimestamp) {
                    currentConstraint = (constraint == null) ? "" : constraint.toString();
                    // Null values, from a skipped blank query, become an empty list.
                    items = (results.values != null) ? (List<T>) results.values : new LinkedList<T>();
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        // With no results, the list is told its data is no longer valid rather
                        // than just changed.
                        notifyDataSetInvalidated();
                    }
                }


            }
        };
    }

    protected Context getContext() {
        return context;
    }

    public void setIgnoreEmpty(boolean ignoreEmpty) {
        this.ignoreEmpty = ignoreEmpty;
    }

    /**
     * Matches the exact string, and LruCache.get also marks the entry as recently used.
     */
    public boolean isCacheHit(String constraint) {
        return cache.get(constraint) != null;
    }

    public String getCurrentConstraint() {
        return currentConstraint;
    }

    public void setDelegate(AutoCompleteAdapterDelegate<T> delegate) {
        this.delegate = delegate;
    }
}
