/*
 * Connects the request-driven autocomplete adapter to the application-wide Volley queue held by
 * App, leaving the URL, parsing and row binding to subclasses.
 */
package com.mivafen.base.adapter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.mivafen.base.app.App;

public abstract class AppRequestAutoCompleteAdapter<T> extends RequestAutoCompleteAdapter<T> {
    public AppRequestAutoCompleteAdapter(Context context) {
        super(context);
    }

    @Override
    protected RequestQueue getRequestQueue() {
        return App.getRequestQueue();
    }
}
