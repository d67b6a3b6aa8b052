/*
 * Shows the current filter of the user's first mask in a gauge and asks the server for a new
 * filter when the replace button is tapped. onCreateView loads the mask through
 * AQIFragment.fetchMask and keeps it in the mask field. replace needs that field, so a tap before
 * the answer arrives does nothing. A successful POST sends ACTION_FILTER_REPLACED as a broadcast
 * limited to this app.
 */
package com.veltanor.o2android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.mivafen.base.app.App;
import com.mivafen.base.fragment.BaseFragment;
import com.veltanor.o2android.R;
import com.veltanor.o2android.app.O2App;
import com.veltanor.o2android.model.Filter;
import com.veltanor.o2android.model.Mask;
import com.veltanor.o2android.model.MaskResult;
import com.veltanor.o2android.view.CircleView;

import org.json.JSONObject;

/**
 * Shows the mask's current filter and replaces it; a replacement is announced with the broadcast
 * ACTION_FILTER_REPLACED.
 */
public class ReplaceFragment extends BaseFragment {

    /**
     * Receivers must register for this exact string to hear about a replacement.
     */
    public static final String ACTION_FILTER_REPLACED = "ACTION_FILTER_REPLACED";

    private CircleView circleView;
    /**
     * Null until fetchMask answers. The id it holds builds the replace URL.
     */
    private Mask mask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_replace, container, false);
        circleView = (CircleView) v.findViewById(R.id.filter_circle);
        v.findViewById(R.id.replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replace();
            }
        });
        AQIFragment.fetchMask(this, new Response.Listener<MaskResult>() {
            @Override
            public void onResponse(MaskResult result) {
                mask = result.masks[0];
                Filter filter = mask.current_filter;
                // Both the fill and the number are the effectiveness truncated to an int, so 87.6
                // shows 87. The label is the filter's status, and the warning is always hidden.
                circleView.setData((int) filter.effectiveness, (int) filter.effectiveness, true,
                        filter.status, View.GONE);
            }
        });
        return v;
    }

    private void replace() {
        // Nothing to replace until the mask has been loaded.
        if (mask == null) {
            return;
        }
        // The mask id goes into the path, and the token goes in the query.
        String url = App.getBaseUrl() + "mask/" + mask.id + "/filter/?auth_token=" + O2App.getAuthToken();
        App.getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, url, "",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // getActivity would be null once the fragment is detached, so the
                        // broadcast is sent only while it is added.
                        if (isAdded()) {
                            Intent intent = new Intent(ACTION_FILTER_REPLACED);
                            // Setting the package limits delivery to receivers inside this app.
                            intent.setPackage(getActivity().getPackageName());
                            getActivity().sendBroadcast(intent);
                        }
                    }
                }, AQIFragment.toastOnError(this)));
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.menu_id_filter);
    }
}
