/*
 * Splash screen that pulses the logo while it steps through startup, then hands off to the
 * language, city search or main screen. next() is the one decision point: it runs on creation, on
 * retry, after each network callback and after the permission result, and picks the first
 * unfinished step from O2App's stored token, location id and locale plus this activity's
 * locationId and skipLocation. The steps run in order: register the device UID for an auth token,
 * look up the nearest air location from the last known position, save it on the server, then
 * launch the next screen after a delay. Every asynchronous callback checks isDestroyed before
 * acting.
 */
package com.veltanor.o2android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltanor.o2android.R;
import com.veltanor.o2android.app.O2App;
import com.mivafen.base.app.App;

import org.json.JSONObject;

public class StartActivity extends Activity {

    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    
    /**
     * Milliseconds each launch waits before starting the next screen, so the splash stays visible
     * for at least 1.5 s after the final decision.
     */
    private static final long DELAY_TIME = 1500L;

    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 1;

    /**
     * Nearest air location id from the server; kept here until setRemoteLocation succeeds and
     * copies it into O2App.
     */
    private String locationId;
    /**
     * Set when permission is denied, no last known position exists or the lookup fails; next()
     * then passes over the location steps instead of retrying them.
     */
    private boolean skipLocation;
    /**
     * Set in onDestroy; stops the animation loop, delayed launches and network callbacks from
     * acting on a finished screen.
     */
    private boolean isDestroyed;
    private View retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_start);
        
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns next() from the current state, so steps already done, such as a stored
                // token, are not repeated.
                next();
                retryButton.setVisibility(View.GONE);
            }
        });

        animate();

        next();
    }
    
    private void animate() {
        final View view = findViewById(R.id.logo_red);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(1000);
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(1000);

        final AnimatorSet animationSet = new AnimatorSet();

        // fadeOut (1 s) plays first, then fadeIn (1 s); the listener restarts the set at each end,
        // giving a 2 s pulse until the activity is destroyed.
        animationSet.play(fadeIn).after(fadeOut);

        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!isDestroyed) {
                    animationSet.start();
                }
            }
        });
        animationSet.start();
    }
    
    private void next() {
        
        // Example for a first run: there is no token, so fetchToken runs; its response calls back
        // here, locationId is null so fetchLocation runs; once the id comes back and O2App has
        // none, setRemoteLocation stores it and the final branch picks a screen.
        if(O2App.getAuthToken() == null) {

            fetchToken();

        } else {

            if(!skipLocation) {

                if(locationId == null) {

                    fetchLocation();
                    // Each return waits for the started request or permission dialog to call
                    // next() again.
                    return;

                } else if(O2App.getLocationId() == null) {

                    setRemoteLocation();
                    return;

                }

            }

            // Locale is checked first; only with a locale stored does a missing location id, for
            // example after skipLocation, lead to city search.
            if(O2App.getLocale() == null) {

                launchLanguageActivity();

            } else if(O2App.getLocationId() == null) {

                launchFindCityActivity();

            } else {

                launchMainActivity();

            }

        }
        
    }

    private void launchFindCityActivity() {
    
        final Handler handler = new Handler();
        // The Handler posts to this thread's looper; after DELAY_TIME the target starts and
        // finish() removes the splash, so Back does not return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyed) {
                    Intent intent = new Intent(StartActivity.this, FindCityActivity.class);
                    // Only this launch sets the flag; MainActivity opens FindCityActivity without
                    // it.
                    intent.putExtra(FindCityActivity.LAUNCH_ON_SELECTED, true);
                    startActivity(intent);
                    finish();
                }
            }
        }, DELAY_TIME);
    }

    private void launchMainActivity() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyed) {
                    Intent intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, DELAY_TIME);
    }

    
    private void launchLanguageActivity() {
    
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isDestroyed) {

                    Intent intent = new Intent(StartActivity.this, LanguageActivity.class);
                    startActivity(intent);
                    finish();

                }
            }
        }, DELAY_TIME);
        
    }

    private void fetchToken() {

        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The token is saved even if the screen was destroyed, so a later start skips
                // registration.
                O2App.setAuthToken(response.optString("auth_token"));
                if(!isDestroyed) {
                    next();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isDestroyed) {
                    onError();
                }
            }
        };

        try {

            String url = App.getBaseUrl() + "auth/register/?app_key="
                    + "YOUR_APP_KEY";

            JSONObject jsonRequest = new JSONObject();

            // The server accepts at most 30 characters for the credentials
            String uid = O2App.getUID();
            // Example: a 40-character UID is cut to its first 30 characters, while a 16-character
            // one is sent unchanged. The same value serves as both username and password.
            uid = uid.substring(0, Math.min(30, uid.length()));

            jsonRequest.put(USERNAME, uid);
            jsonRequest.put(PASSWORD, uid);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonRequest.toString(),
                    responseListener, errorListener);

            App.getRequestQueue().add(request);

        } catch (Exception e) {}

    }


    private void fetchLocation() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Continues only if fine or coarse location is granted; otherwise it asks for both on
        // Android M and later and returns, leaving onRequestPermissionsResult to resume.
        if (ActivityCompat.checkSelfPermission(StartActivity.this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(StartActivity.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION_PERMISSIONS);

            }

            return;

        }

        // The passive provider returns a cached fix from any provider without starting a new one;
        // with no fix, startup continues without location.
        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        if(lastLocation == null) {

            skipLocation = true;
            next();

        } else {

            double lon = lastLocation.getLongitude();
            double lat = lastLocation.getLatitude();

            final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    if(!isDestroyed) {
                        locationId = String.valueOf(response.optInt("id"));
                        next();
                    }

                }
            };

            final Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if(!isDestroyed) {
                        skipLocation = true;
                        next();
                    }

                }
            };

            // Coordinates use Java's double formatting, e.g. 52.52 and 13.405 give
            // lat=52.52&lon=13.405.
            String url = App.getBaseUrl() + "loc/air/near/?lat=" + lat + "&lon=" + lon
                    + "&auth_token=" + O2App.getAuthToken();

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, "",
                    responseListener, errorListener);

            App.getRequestQueue().add(request);

        }

    }

    /**
     * Saves locationId on the server as "airlocation" with a PUT. Only on success is it copied
     * into O2App, so next() moves on; on failure the retry button reruns this step, since
     * locationId is set but O2App's id is still null.
     */
    public void setRemoteLocation() {

        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                if(!isDestroyed) {
                    O2App.setLocationId(locationId);
                    next();
                }

            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if(!isDestroyed) {
                    onError();
                }

            }
        };

        try {

            String url = App.getBaseUrl() + "mask/me/?auth_token=" + O2App.getAuthToken();

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("airlocation", locationId);

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, url, jsonRequest.toString(),
                    responseListener, errorListener);

            App.getRequestQueue().add(request);

        } catch (Exception e) {}

    }

    private void onError() {
        // Picks the message by connectivity: no active network gives the no-internet text,
        // anything else the unknown-error text, and both end with the retry button shown.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        String errorMessage;

        if(cm.getActiveNetworkInfo() == null) {

            errorMessage = getString(R.string.no_internet_retry);

        } else {

            errorMessage = getString(R.string.unknown_error_retry);
        }

        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
        retryButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    
        boolean granted = grantResults.length == 0;
    
        for(int result : grantResults) {
            // One of fine or coarse is enough. An empty result array (request cancelled) leaves
            // granted true and fetchLocation asks again.
            granted = granted || (result == PackageManager.PERMISSION_GRANTED);
        }
    
        // If both permissions are denied, location is skipped; otherwise fetchLocation checks the
        // permissions again before reading the position.
        if(!granted) {
            skipLocation = true;
            next();
            return;
        }

        fetchLocation();
    
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops pending callbacks from continuing once the screen is gone
        isDestroyed = true;

    }

}
