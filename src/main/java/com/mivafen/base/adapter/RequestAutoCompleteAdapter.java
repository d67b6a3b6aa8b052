/*
 * Gives AutoCompleteAdapter a delegate that turns each query into a Volley GET of getUrl(query),
 * expecting a JSON object back, and routes row layout and binding back to abstract methods.
 * Subclasses only build the URL, parse the response into items and bind rows, with the queue
 * coming from getRequestQueue.
 */
package com.mivafen.base.adapter;

import android.content.Context;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

public abstract class RequestAutoCompleteAdapter<T> extends AutoCompleteAdapter<T> {

    public RequestAutoCompleteAdapter(Context context) {
        super(context);
        setDelegate(new AutoCompleteAdapterDelegate<T>() {
            @Override
            public void fetch(String constraint, final DataProviderCallback callback) {
                Response.Listener<JSONObject> responseListener =
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                callback.onData(parse(response));
                            }
                        };
                Response.ErrorListener errorListener =
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                callback.onError();
                            }
                        };
                // getUrl receives the raw constraint, which is "" when a null query is let through
                // by setIgnoreEmpty(false).
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getUrl(constraint), "", responseListener, errorListener);
                getRequestQueue().add(request);
            }

            @Override
            public void bind(View v, T item) {
                RequestAutoCompleteAdapter.this.bind(v, item);
            }

            @Override
            public int getViewResource() {
                return RequestAutoCompleteAdapter.this.getViewResource();
            }
        });
    }

    protected abstract int getViewResource();

    protected abstract void bind(View v, T item);

    /**
     * Called on the filter's worker thread for each constraint that is not already cached.
     */
    protected abstract String getUrl(String name);

    /**
     * The returned list becomes the adapter's items and is cached under the query that produced
     * it.
     */
    protected abstract List<T> parse(JSONObject response);

    protected abstract RequestQueue getRequestQueue();
}
