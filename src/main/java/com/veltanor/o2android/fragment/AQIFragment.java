/*
 * Loads the user's mask record from the server and shows the air quality of its location in a
 * gauge, with temperature and weather, plus the filter effectiveness of the first mask.
 * onCreateView binds the views and starts the request, and the answer reaches show only while the
 * fragment is still added. fetchMask and toastOnError are package-level helpers that
 * ReplaceFragment and FindCityFragment reuse for the same GET and for the error toast.
 */
package com.veltanor.o2android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivafen.base.app.App;
import com.mivafen.base.fragment.BaseFragment;
import com.veltanor.o2android.R;
import com.veltanor.o2android.app.O2App;
import com.veltanor.o2android.model.LocationResult;
import com.veltanor.o2android.model.MaskResult;
import com.veltanor.o2android.view.CircleView;
import com.veltanor.o2android.view.FilterView;

import org.json.JSONObject;

/**
 * The air quality of the user's city and the level of the mask's filter.
 */
public class AQIFragment extends BaseFragment {

    /**
     * AQI at which the gauge is full.
     */
    private static final int MAX_AQI = 500;
    /**
     * Above this AQI the user is warned to wear the mask.
     */
    private static final int WARNING_AQI = 100;

    private CircleView circleView;
    private TextView temperatureText;
    private TextView weatherText;
    private FilterView filterView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_aqi, container, false);
        circleView = (CircleView) v.findViewById(R.id.aqi_circle);
        temperatureText = (TextView) v.findViewById(R.id.temperature);
        weatherText = (TextView) v.findViewById(R.id.weather);
        filterView = (FilterView) v.findViewById(R.id.filter);
        // The request is sent on every view creation, so a recreated view loads fresh data instead
        // of reusing an earlier answer.
        fetchMask(this, new Response.Listener<MaskResult>() {
            @Override
            public void onResponse(MaskResult result) {
                show(result);
            }
        });
        return v;
    }

    private void show(MaskResult result) {
        LocationResult location = result.airlocation;
        // The gauge fill is a percentage of MAX_AQI, capped at 100. For example, an AQI of 150
        // gives 30 and an AQI of 600 gives 120, which is shown as 100. The warning is shown only
        // above 100, so an AQI of exactly 100 hides it.
        circleView.setData(Math.min(100, location.aqi * 100 / MAX_AQI), location.aqi, false,
                O2App.getLocalized(location).city,
                location.aqi > WARNING_AQI ? View.VISIBLE : View.GONE);
        temperatureText.setText(getString(R.string.temperature, location.temperature));
        weatherText.setText(location.weather);
        // Only the first mask is shown, so the answer must hold at least one. The effectiveness is
        // truncated to an int, so 87.6 shows as 87.
        filterView.setData((int) result.masks[0].current_filter.effectiveness);
    }

    /**
     * GETs mask/me/ for the fragment; the listener gets the parsed answer only while the fragment
     * is added, and a failure shows a toast.
     */
    static void fetchMask(final BaseFragment fragment, final Response.Listener<MaskResult> listener) {
        // This is the same endpoint FindCityFragment PUTs the location to. Here a GET reads the
        // whole record, and the token travels as a query parameter.
        String url = App.getBaseUrl() + "mask/me/?auth_token=" + O2App.getAuthToken();
        App.getRequestQueue().add(new JsonObjectRequest(Request.Method.GET, url, "",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The answer can arrive after the fragment has left its activity. Without
                        // this check the listener would touch the detached fragment's views and
                        // resources.
                        if (fragment.isAdded()) {
                            // Gson maps the JSON fields onto MaskResult by field name.
                            listener.onResponse(new Gson().fromJson(response.toString(), MaskResult.class));
                        }
                    }
                }, toastOnError(fragment)));
    }

    /**
     * Shared by the other fragments, so every failed request shows the same request_failed toast,
     * and only while its fragment is added.
     */
    static Response.ErrorListener toastOnError(final BaseFragment fragment) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (fragment.isAdded()) {
                    // getActivity is non-null here because isAdded was checked just above.
                    Toast.makeText(fragment.getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.menu_id_mask);
    }
}
