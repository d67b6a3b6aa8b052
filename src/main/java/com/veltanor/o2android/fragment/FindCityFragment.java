/*
 * Lets the user search the server's locations by name and pick one as their location. Text typed
 * into the search box goes through CityAdapter, which builds the loc/air search URL and parses the
 * results into LocationResult rows. Picking a row PUTs that location's id to mask/me/. Only after
 * the server accepts it is the id stored locally and the activity finished, with MainActivity
 * opened first when the intent asks for it.
 */
package com.veltanor.o2android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.mivafen.base.adapter.AppRequestAutoCompleteAdapter;
import com.mivafen.base.app.App;
import com.mivafen.base.fragment.BaseFragment;
import com.veltanor.o2android.R;
import com.veltanor.o2android.activity.FindCityActivity;
import com.veltanor.o2android.activity.MainActivity;
import com.veltanor.o2android.app.O2App;
import com.veltanor.o2android.model.Location;
import com.veltanor.o2android.model.LocationResult;
import com.veltanor.o2android.model.LocationSearch;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Searches the server's locations as the user types; the picked one becomes the user's location.
 */
public class FindCityFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_find_city, container, false);
        AutoCompleteTextView search = (AutoCompleteTextView) v.findViewById(R.id.city_search);
        // The adapter is final so the click listener reads the clicked item from the same adapter
        // that supplied the suggestions.
        final CityAdapter adapter = new CityAdapter(getActivity());
        search.setAdapter(adapter);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select((LocationResult) adapter.getItem(position));
            }
        });
        return v;
    }

    private void select(final LocationResult location) {
        JSONObject jsonRequest = new JSONObject();
        try {
            // The key is a non-null literal, so put is not expected to fail. Any JSONException is
            // rethrown unchecked rather than sending a request without a body.
            jsonRequest.put("airlocation", location.id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String url = App.getBaseUrl() + "mask/me/?auth_token=" + O2App.getAuthToken();
        App.getRequestQueue().add(new JsonObjectRequest(Request.Method.PUT, url, jsonRequest.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The id is stored before the isAdded check, so the choice is kept even if
                        // the screen has gone by the time the answer arrives. Because this runs
                        // only on success, the stored id matches the server's.
                        O2App.setLocationId(String.valueOf(location.id));
                        if (isAdded()) {
                            // The default is false here, while LanguageActivity defaults to true.
                            // An intent without the extra therefore only finishes; on first start
                            // LanguageActivity passes true, so MainActivity opens.
                            if (getActivity().getIntent().getBooleanExtra(FindCityActivity.LAUNCH_ON_SELECTED, false)) {
                                startActivity(new Intent(getActivity(), MainActivity.class));
                            }
                            getActivity().finish();
                        }
                    }
                }, AQIFragment.toastOnError(this)));
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.find_city_title);
    }

    /**
     * Suggests the server's locations whose city name contains the typed text.
     */
    static class CityAdapter extends AppRequestAutoCompleteAdapter<LocationResult> {

        CityAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getViewResource() {
            return R.layout.row_city;
        }

        @Override
        protected void bind(View v, LocationResult item) {
            // City and country come from the language the user chose, Chinese or English.
            Location location = O2App.getLocalized(item);
            ((TextView) v.findViewById(R.id.city)).setText(location.city);
            ((TextView) v.findViewById(R.id.country)).setText(location.country);
        }

        @Override
        protected String getUrl(String name) {
            try {
                // URLEncoder uses form encoding, so a space becomes a plus sign and non-ASCII
                // letters are percent-encoded as UTF-8 bytes, while "bei" passes through
                // unchanged.
                return App.getBaseUrl() + "loc/air/?search=" + URLEncoder.encode(name, "UTF-8")
                        + "&auth_token=" + O2App.getAuthToken();
            } catch (UnsupportedEncodingException e) {
                // Every Java runtime supports UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected List<LocationResult> parse(JSONObject response) {
            // Only the results list of the search answer becomes suggestions.
            return new Gson().fromJson(response.toString(), LocationSearch.class).results;
        }
    }
}
