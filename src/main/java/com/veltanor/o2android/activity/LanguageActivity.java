package com.veltanor.o2android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltanor.o2android.R;
import com.veltanor.o2android.app.O2App;

import java.util.Locale;

/**
 * Lets the user choose English or Chinese. On first start (no extras) it then goes on as
 * StartActivity would; from the settings (LAUNCH_ON_SELECTED false) it only finishes.
 */
public class LanguageActivity extends Activity {

    /**
     * In the order of R.array.languages.
     */
    private static final Locale[] LOCALES = {Locale.ENGLISH, Locale.CHINESE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        ListView list = (ListView) findViewById(R.id.language_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes LOCALES, so R.array.languages must list exactly these two
                // rows in this order.
                onLanguageSelected(LOCALES[position]);
            }
        });
    }

    private void onLanguageSelected(Locale locale) {
        O2App.setLocale(locale);

        // A missing extra counts as true, so a first start with no extras goes on to the next
        // screen.
        if (getIntent().getBooleanExtra(FindCityActivity.LAUNCH_ON_SELECTED, true)) {
            Intent intent;
            // Without a stored location the user picks a city first, and that screen is told to
            // open MainActivity afterwards.
            if (O2App.getLocationId() == null) {
                intent = new Intent(this, FindCityActivity.class);
                intent.putExtra(FindCityActivity.LAUNCH_ON_SELECTED, true);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
        }
        // Finishes in every case, so back does not return to this list.
        finish();
    }
}
