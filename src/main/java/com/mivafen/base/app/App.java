package com.mivafen.base.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.veltanor.o2android.R;

/**
 * Application base that owns the single Volley queue and knows the server's base URL.
 */
public class App extends Application {

    /**
     * Set in onCreate. Every static accessor below reads it, so they work only after the
     * application has been created.
     */
    private static App instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    protected static App getInstance() {
        return instance;
    }

    /**
     * Created on the first call and reused afterwards, so all requests go through one queue.
     */
    public static RequestQueue getRequestQueue() {
        if (instance.requestQueue == null) {
            instance.requestQueue = Volley.newRequestQueue(instance);
        }
        return instance.requestQueue;
    }

    /**
     * The server's address, from the base_url string resource, ending in a slash.
     */
    public static String getBaseUrl() {
        return instance.getString(R.string.base_url);
    }
}
