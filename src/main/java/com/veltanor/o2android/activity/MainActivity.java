/*
 * Main screen built on BaseActivity, which supplies the layout, drawer, fragment swapping through
 * set() and broadcast delivery to onReceive. It opens on AQIFragment, switches to ReplaceFragment
 * or other screens from drawer menu ids, and its footer opens BUY_URL in a browser. The location
 * id read from O2App at creation is compared on every resume, so a city chosen in FindCityActivity
 * rebuilds the AQI view, and a filter-replaced broadcast from ReplaceFragment does the same.
 */
package com.veltanor.o2android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.o2android.R;
import com.veltanor.o2android.app.O2App;
import com.veltanor.o2android.fragment.AQIFragment;
import com.veltanor.o2android.fragment.ReplaceFragment;
import com.mivafen.base.activity.BaseActivity;
import com.mivafen.base.fragment.BaseFragment;

public class MainActivity extends BaseActivity {

    public static final String BUY_URL = "http://www.veltanor.com";

    /**
     * Location id seen when the AQI view was last built; onResume compares it with O2App's current
     * value.
     */
    private String locationId;

    @Override
    protected int getActivityView() {
        return R.layout.activity_main;
    }

    @Override
    protected BaseFragment getStartingFragment() {
        return new AQIFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationId = O2App.getLocationId();

        setupMenuFooter();
    }

    private void setupMenuFooter() {
        View footer = findViewById(R.id.menu_footer);
        ImageView menuIcon = (ImageView) footer.findViewById(R.id.menu_icon);
        TextView text = (TextView) footer.findViewById(R.id.menu_text);
        TextView subText = (TextView) footer.findViewById(R.id.menu_subtext);

        menuIcon.setImageResource(R.drawable.shop_icon);
        text.setText(getString(R.string.menu_footer_text));
        subText.setText(getString(R.string.menu_footer_subtext));

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(BUY_URL));
                startActivity(browserIntent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a changed id rebuilds the fragment; returning with the same city keeps whatever
        // fragment is currently shown.
        if(!locationId.equals(O2App.getLocationId())) {
            locationId = O2App.getLocationId();
            setAQIFragment();
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {

        // Only actions listed in getIntentFilterActions reach here; once a filter is replaced, the
        // AQI view is shown again.
        if(intent.getAction().equals(ReplaceFragment.ACTION_FILTER_REPLACED)) {

            setAQIFragment();

        }

    }

    @Override
    protected void onMenuItem(String menuItemId) {

        closeDrawer();

        // Ids are matched against string resources; an id that matches none of them only closes
        // the drawer.
        if(menuItemId.equals(getString(R.string.menu_id_cities))) {

            launchFindCityActivity();

        } else if(menuItemId.equals(getString(R.string.menu_id_mask))) {

            setAQIFragment();

        } else if(menuItemId.equals(getString(R.string.menu_id_filter))) {

            ReplaceFragment fragment = new ReplaceFragment();
            set(fragment);
            // Marks the filter item selected, as setAQIFragment does for the mask item.
            selectMenuItem(menuItemId);

        } else if(menuItemId.equals(getString(R.string.menu_id_weather))) {

            // The weather item has no action

        } else if(menuItemId.equals(getString(R.string.menu_id_settings))) {

            launchLanguageActivity();

        }

    }

    /**
     * Replaces whatever fragment is shown with a new AQIFragment instance and highlights the mask
     * item, the same entry the menu uses to reach this screen.
     */
    public void setAQIFragment() {

        AQIFragment fragment = new AQIFragment();
        set(fragment);
        selectMenuItem(getString(R.string.menu_id_mask));

    }

    @Override
    protected String[] getIntentFilterActions() {
        return new String[]{ReplaceFragment.ACTION_FILTER_REPLACED};
    }

    private void launchFindCityActivity() {
        Intent intent = new Intent(this, FindCityActivity.class);
        startActivity(intent);
    }

    private void launchLanguageActivity() {
        Intent intent = new Intent(this, LanguageActivity.class);
        Bundle b = new Bundle();
        b.putBoolean(FindCityActivity.LAUNCH_ON_SELECTED, false);
        intent.putExtras(b);
        startActivity(intent);
    }

}
