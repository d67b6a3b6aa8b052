/*
 * Hosts a stack of BaseFragment screens in one container inside a navigation drawer layout, and
 * keeps the toolbar's title and navigation icon in step with the fragment back stack. Subclasses
 * supply the layout, the first fragment, the drawer menu handling and any broadcast actions to
 * listen for. set clears the back stack and installs a root screen, while push adds an animated
 * screen that the toolbar button or the back stack can pop. Back stack changes and fragment
 * attaches both refresh the toolbar, and a locale change seen on resume rebuilds the activity.
 */
package com.mivafen.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import com.veltanor.o2android.R;
import com.mivafen.base.fragment.BaseFragment;
import com.mivafen.base.util.UIUtil;
import com.mivafen.base.view.MenuView;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity
        implements BaseFragment.FragmentListener, FragmentManager.OnBackStackChangedListener {

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private View menuView;
    private MenuView menuListView;
    private String selectedMenuItem = null;
    private BroadcastReceiver broadcastReceiver;
    private Handler handler;
    /**
     * Locale captured at creation; onResume compares it with the current configuration to detect a
     * language change made while the activity was away.
     */
    private Locale lastLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout from getActivityView must contain the drawer, menu, menu_list, toolbar and
        // container ids that are looked up later, or the casts and findViewById calls below fail.
        setContentView(getActivityView());
        // Created here so later fragment attaches can post a deferred toolbar refresh; fragments
        // restored during super.onCreate still see it as null.
        handler = new Handler();
        lastLocale = getResources().getConfiguration().locale;
        // Only a fresh start installs the starting fragment; after recreation the fragment manager
        // restores the previous stack itself.
        if (null == savedInstanceState) {
            set(getStartingFragment());
        }
        // From here on, every push, pop or clear of the back stack calls onBackStackChanged, which
        // refreshes the toolbar.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        setupDrawerAndActionBar();
        setupBroadcastReceiver();
    }

    protected abstract int getActivityView();

    /**
     * Wraps the overridable onReceive in a receiver whose filter holds every action from
     * getIntentFilterActions; it is registered even when that list is empty.
     */
    private void setupBroadcastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BaseActivity.this.onReceive(context, intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        for (String action : getIntentFilterActions()) {
            filter.addAction(action);
        }
        // Registered once per activity instance and unregistered in onDestroy, so the registration
        // lasts exactly as long as the instance.
        registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the activity always shows the content with the drawer shut.
        closeDrawer();
        // A different configuration locale makes recreate rebuild the activity so its resources
        // reload; the new instance captures the new locale, so the check does not repeat.
        if (!lastLocale.equals(getLocale())) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void setupDrawerAndActionBar() {
        drawer = (DrawerLayout) findViewById(R.id.drawer);
        menuView = drawer.findViewById(R.id.menu);
        menuListView = (MenuView) drawer.findViewById(R.id.menu_list);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are used as String ids, and the tapped id goes to onMenuItem.
                BaseActivity.this.onMenuItem((String) parent.getAdapter().getItem(position));
            }
        });
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getTintColor());
        // The navigation button serves as both up and menu: with any back stack entry it pops one
        // screen, otherwise it opens or closes the drawer.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoBack()) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    toggleDrawer();
                }
            }
        });
        updateActionBar();
    }

    /**
     * Chooses the navigation icon and title from the back stack depth and from the fragment in the
     * container. With no back stack the tinted menu icon is set directly on the toolbar; otherwise
     * the up indicator is enabled and given a tinted back arrow. An empty container or a fragment
     * that is not a BaseFragment gets an empty title.
     */
    private void updateActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean canBack = canGoBack();
            actionBar.setDisplayHomeAsUpEnabled(canBack);
            if (!canBack) {
                Drawable d = UIUtil.tintedResource(this, R.drawable.ic_menu_white_24dp, getTintColor());
                toolbar.setNavigationIcon(d);
            } else {
                Drawable d = UIUtil.tintedResource(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha, getTintColor());
                actionBar.setHomeAsUpIndicator(d);
            }
            Fragment current = getCurrent();
            if (null != current && current instanceof BaseFragment) {
                actionBar.setTitle(((BaseFragment) current).getActionBarTitle());
            } else {
                actionBar.setTitle("");
            }
        }
    }

    /**
     * True when at least one pushed screen sits above the root; set never adds to the back stack,
     * so the root alone counts as zero.
     */
    private boolean canGoBack() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /**
     * The fragment now shown in the container, or null before the first transaction has run.
     */
    protected Fragment getCurrent() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        updateActionBar();
        // The support library attaches an incoming fragment before it takes the old one's place,
        // so the toolbar is updated again once the transaction has run. On a restore the handler
        // is not made yet, and setupDrawerAndActionBar updates the toolbar instead.
        if (null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateActionBar();
                }
            });
        }
    }

    /**
     * The null check lets this run before setupDrawerAndActionBar; toggleDrawer has no such check
     * and needs the drawer already found.
     */
    protected final void closeDrawer() {
        if (null != drawer) {
            drawer.closeDrawer(menuView);
        }
    }

    protected final void toggleDrawer() {
        if (drawer.isDrawerOpen(menuView)) {
            drawer.closeDrawers();
        } else {
            drawer.openDrawer(menuView);
        }
    }

    protected final void selectMenuItem(String menuItemId) {
        menuListView.selectMenuItem(menuItemId);
    }

    protected final Locale getLocale() {
        return getResources().getConfiguration().locale;
    }

    protected abstract BaseFragment getStartingFragment();

    /**
     * Pops one entry at a time with popBackStackImmediate until the count reaches zero, so every
     * pushed screen is gone before the replace. The new fragment becomes the root and is not added
     * to the back stack, so the toolbar then shows the menu icon. The commit itself runs later,
     * not immediately.
     */
    public final void set(BaseFragment fragment) {
        while (canGoBack()) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, fragment.getFragmentName());
        ft.commit();
    }

    @Override
    public final void push(BaseFragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Argument order is enter, exit, pop enter, pop exit.
        ft.setCustomAnimations(R.anim.slide_left, R.anim.slide_right, R.anim.slide_left_out, R.anim.slide_right_out);
        String fragmentName = fragment.getFragmentName();
        ft.replace(R.id.container, fragment, fragmentName);
        ft.addToBackStack(fragmentName);
        ft.commit();
    }

    protected void onMenuItem(String menuItemId) {

    }

    @Override
    public void onBackStackChanged() {
        updateActionBar();
    }

    /**
     * Tint for the toolbar title and navigation icons; it is read again on every toolbar refresh,
     * so subclasses may override it.
     */
    protected int getTintColor() {
        return getResources().getColor(R.color.primary_color);
    }

    /**
     * Empty hook, called for each broadcast whose action is listed by getIntentFilterActions.
     */
    protected void onReceive(Context context, Intent intent) {

    }

    protected String[] getIntentFilterActions() {
        return new String[0];
    }
}
