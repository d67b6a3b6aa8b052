/*
 * Hosts the city search screen: on first creation it places a FindCityFragment into the layout's
 * container, tagged with the fragment's own name, and it opens with the soft keyboard hidden.
 */
package com.veltanor.o2android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.veltanor.o2android.R;
import com.veltanor.o2android.fragment.FindCityFragment;

public class FindCityActivity extends FragmentActivity {

    /**
     * Intent extra key for a boolean; StartActivity sends true under it, and MainActivity reuses
     * the key to send false to LanguageActivity.
     */
    public static final String LAUNCH_ON_SELECTED = "LAUNCH_ON_SELECTED";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_city);

        // On recreation the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            FindCityFragment fragment = new FindCityFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container, fragment, fragment.getFragmentName());
            ft.commit();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

}
