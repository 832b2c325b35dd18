/*
 * Shows one selected asset on a four-page swipe screen (detail, trips, history, alerts), with icon
 * tabs, a bottom navigation bar and a toolbar button that either opens a date filter or shares the
 * asset's location, depending on the page. onCreate builds the pages first, then starts an
 * AssetUpdater and a live socket. Results from both, and from VUser's asset info observers while
 * the screen is resumed, go through updateFragments, which hands the asset to all four pages. Page
 * changes keep tab tints, the bottom menu check state and the button mode in step. The selected
 * asset held by the VUser singleton is the shared state, and onDestroy clears it unless the
 * activity is only being recreated.
 */
package com.allenia.mobile.modules.singleasset;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.runnable.AssetObserver;
import com.allenia.mobile.model.util.runnable.AssetUpdater;
import com.allenia.mobile.modules.main.alerts.AlertsFragment;
import com.allenia.mobile.modules.main.filter.date.DateObserver;
import com.allenia.mobile.modules.main.filter.date.FilterDatepickerFragment;
import com.allenia.mobile.modules.main.filter.date.FilterDatepickerType;
import com.allenia.mobile.modules.singleasset.tab.detail.AssetDetailFragment;
import com.allenia.mobile.modules.singleasset.tab.history.HistoryFragment;
import com.allenia.mobile.modules.singleasset.tab.trips.TripListFragment;
import com.allenia.mobile.util.socket.VFleetSocketAsset;
import com.allenia.opet.R;
import com.garrevo.common.activities.VActivity;
import com.garrevo.common.helpers.V_NavigationBottomViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Detail view Activity
 */
public class SingleAssetRootActivity extends VActivity {
    /**
     * Static, so it is shared by every instance of this activity: true between onResume and
     * onPause, false otherwise.
     */
    public static boolean resumed = false;
    /**
     * Detail Page ViewPager items
     */
    private ViewPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private BottomNavigationView bottomNavigation;
    private ImageButton filterButton;
    private ArrayList<Drawable> tabIcons;
    private FilterDatepickerFragment datePickerFragment;
    private VFleetSocketAsset socket;
    private AssetUpdater assetUpdater;
    private Toolbar toolbar;
    private AssetDetailFragment assetDetailFragment;
    private HistoryFragment historyFragment;
    private TripListFragment tripListFragment;
    private AlertsFragment alertsFragment;

    /**
     * Added to each date picker this screen opens; a failed date change leaves the history page as
     * it was.
     */
    private final DateObserver dateObserver = new DateObserver() {
        @Override
        public void onDateChanged(boolean isError, String errMessage) {
            if (!isError) {
                historyFragment.loadTripHistory();
            }
        }
    };

    /**
     * Attached to the AssetUpdater for the life of the screen, and to VUser's asset info observers
     * only while resumed; each success pushes the currently selected asset, not a value carried by
     * the callback.
     */
    private final AssetObserver assetObserver = new AssetObserver() {
        @Override
        public void onUpdateResult(boolean isError, String errorMessage) {
            if (!isError) {
                updateFragments(VUser.getInstance().getSelectedAsset());
            }
        }
    };
    private boolean showDateFilter = false;
    /**
     * Indexed by pager position, in the order pages are added in setupViewPager; for example
     * position 2 (history) gives true, so the button shows the calendar, while position 0 gives
     * false and it shows share.
     */
    private boolean[] dateFilterTabs = {false, false, true, true};
    private ViewPager viewPager;
    /**
     * Null until the first page change, which is why onPageSelected falls back to unchecking item
     * 0, the page shown first.
     */
    private MenuItem selectedMenuItem;

    /**
     * Opens the live asset socket; each pushed asset refreshes the fragments and is stored by id.
     * Only the selected asset's plate is subscribed.
     */
    private void connectSocket() {
        socket = new VFleetSocketAsset(this.getApplicationContext());
        socket.setCallback(new VFleetSocketAsset.VFleetSocketCallback() {
            @Override
            public void onAssetReceived(final VAsset asset) {
                updateFragments(asset);
                VUser.getInstance().putAssetById(asset);
            }
        });

        socket.connect();

        if (VUser.getInstance().getSelectedAsset() != null) {
            socket.subscribe(new String[]{VUser.getInstance().getSelectedAsset().getPlate()});
        }
    }

    /**
     * Does nothing when no asset is selected, so neither the shared operation nor the updater
     * exists; run() is called directly here rather than handed to a thread.
     */
    private void startAssetUpdates() {
        if (VUser.getInstance().getSelectedAsset() != null) {
            VUser.assetInfoOperation.start();
            assetUpdater = new AssetUpdater(VUser.getInstance().getSelectedAsset());
            assetUpdater.addObserver(assetObserver);
            assetUpdater.run();
        }
    }

    private void setupPageListener() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Bottom menu items are assumed to share pager positions (dashboard 0, list 1, map
                // 2, report 3), the same mapping the navigation listener in onCreate uses in
                // reverse.
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }
                bottomNavigation.getMenu().getItem(position).setChecked(true);
                selectedMenuItem = bottomNavigation.getMenu().getItem(position);

                // Every icon goes back to the accent colour and then only the new page's icon is
                // tinted with the primary text colour, so exactly one tab looks selected.
                for (Drawable drawable : tabIcons) {
                    drawable.setColorFilter(ContextCompat.getColor(SingleAssetRootActivity.this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                }
                tabIcons.get(position).setColorFilter(ContextCompat.getColor(SingleAssetRootActivity.this, R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
                if (dateFilterTabs[position]) {
                    showDateFilter = true;
                    filterButton.setImageDrawable(getResources().getDrawable(R.drawable.calendar));
                    filterButton.setVisibility(View.VISIBLE);
                } else {
                    showDateFilter = false;
                    filterButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share));
                    filterButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Looked up after the listener is registered; this is safe only because page selections
        // come later, from the user.
        filterButton = (ImageButton) findViewById(R.id.filterButton);
        filterButton.setColorFilter(ContextCompat.getColor(this, R.color.filterImageButtonColor), PorterDuff.Mode.SRC_ATOP);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showDateFilter) {
                    FragmentManager fm = getSupportFragmentManager();
                    // Both range ends are printed as 8 date digits, a space and 4 time digits for
                    // the picker.
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd HHmm");
                    String sDate = formatter.print(VUser.getInstance().getDashboardSummary().getStartDate());
                    String eDate = formatter.print(VUser.getInstance().getDashboardSummary().getEndDate());

                    datePickerFragment = FilterDatepickerFragment.newInstance(sDate, eDate, FilterDatepickerType.DATE_TIME);
                    datePickerFragment.addObserver(dateObserver);
                    datePickerFragment.show(fm, "datePicker");
                } else if (VUser.getInstance().getSelectedAsset() != null) {
                    VAsset asset = VUser.getInstance().getSelectedAsset();
                    // When the display name equals the plate it is sent once; otherwise the
                    // message is the name, a line break, then the plate.
                    String shareMessage = asset.getDisplayName().equals(asset.getPlate()) ?
                            asset.getDisplayName() : (asset.getDisplayName() + "\n" + asset.getPlate());
                    // Builds a maps query from the asset's latitude and longitude, joined by a
                    // comma.
                    String shareLink = "http://maps.google.com/maps?q=" + asset.getPosition().latitude + "," + asset.getPosition().longitude;
                    shareText("Share Location", shareMessage, shareLink, "Arkadaşlarınla Paylaş");
                }
            }
        });
        // onPageSelected does not fire for the page shown first, and page 0 is not a date tab, so
        // the share icon is set here.
        filterButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share));
    }

    /**
     * Must run after tabLayout.setupWithViewPager, since the four tabs only exist then; the icon
     * list order must match the pager order.
     */
    private void setupTabIcons() {
        tabIcons.add(ContextCompat.getDrawable(this, R.drawable.tabbar_dashboard));
        tabIcons.add(ContextCompat.getDrawable(this, R.drawable.tabbar_seyahatlerim));
        tabIcons.add(ContextCompat.getDrawable(this, R.drawable.tabbar_history));
        tabIcons.add(ContextCompat.getDrawable(this, R.drawable.tabbar_bildirimler));
        tabLayout.getTabAt(0).setIcon(tabIcons.get(0));
        tabLayout.getTabAt(1).setIcon(tabIcons.get(1));
        tabLayout.getTabAt(2).setIcon(tabIcons.get(2));
        tabLayout.getTabAt(3).setIcon(tabIcons.get(3));

        for (Drawable drawable : tabIcons) {
            // mutate gives each drawable its own state, so the tint does not leak to other users
            // of the same drawable resource; later tints in onPageSelected act on these same
            // mutable instances.
            drawable.mutate().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        }
        tabIcons.get(viewPager.getCurrentItem()).mutate().setColorFilter(ContextCompat.getColor(this, R.color.textColorPrimary), PorterDuff.Mode.SRC_ATOP);
    }

    private void setupViewPager(ViewPager viewPager) {
        // After a configuration change the pager shows the pages restored with the activity
        // instead of new ones, so the fields take those and updateFragments reaches the pages shown.
        assetDetailFragment = (AssetDetailFragment) restoredPage(0, new AssetDetailFragment());
        historyFragment = (HistoryFragment) restoredPage(2, new HistoryFragment());
        tripListFragment = (TripListFragment) restoredPage(1, new TripListFragment());
        alertsFragment = (AlertsFragment) restoredPage(3, new AlertsFragment());
        // addFragment order below fixes the positions; they must match the positions passed to
        // restoredPage above and the dateFilterTabs entries.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        pagerAdapter.addFragment(assetDetailFragment, "AssetDetail");
        pagerAdapter.addFragment(tripListFragment, "TripsList");
        pagerAdapter.addFragment(historyFragment, "Animation");
        pagerAdapter.addFragment(alertsFragment, "Alerts");
        // A limit of 4 covers all three other pages, so every page stays created while the user
        // switches tabs and updateFragments can reach all of them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The page's fragment restored with the activity, under the tag FragmentPagerAdapter gives it,
     * or else the given new one.
     */
    private Fragment restoredPage(int position, Fragment fragment) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return restored != null ? restored : fragment;
    }

    /**
     * Progress indicator
     */
    public ProgressDialog progressDialog;

    /**
     * Passes the same asset to all four pages; callers are the socket callback and assetObserver,
     * so the fragment fields must be set before either can fire.
     */
    final void updateFragments(VAsset asset) {
        if (getApplication() != null) {
            historyFragment.setAsset(asset);
            tripListFragment.setAsset(asset);
            assetDetailFragment.bindAsset(asset);
            alertsFragment.onAssetSelected(asset);
        }
    }

    /**
     * Takes seconds; above 60 it gives whole minutes, truncated, for example 125 gives "2" plus
     * the minute label. Exactly 60 stays in seconds. A null argument throws NullPointerException
     * on unboxing.
     */
    public String formatDuration(Long durationOriginal) {
        String duration = "";

        if (durationOriginal > 60) {
            Long minuteInt = durationOriginal / 60;
            Integer minuteInteger = minuteInt.intValue();
            duration = minuteInteger.toString() + " " + VUser.getInstance().getContext().getString(R.string.MIN);
        } else {
            duration = durationOriginal.toString() + " " + VUser.getInstance().getContext().getString(R.string.SECOND);
        }

        return duration;
    }

    /**
     * Page setup
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_root);

        // Progress dialog
        progressDialog = new ProgressDialog(this);
        // Built and configured here but not shown; being non-cancelable, it can only be closed by
        // code that dismisses it.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getResources().getString(R.string.LOADING));

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabIcons = new ArrayList<Drawable>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Order matters: the adapter must exist before the tabs attach to it, and the tabs must
        // exist before icons and the page listener are set up.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();
        setupPageListener();


        //BottomNavigation
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        V_NavigationBottomViewHelper.setup(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.dashboard:
                                viewPager.setCurrentItem(0);
                                break;
                            case R.id.list:
                                viewPager.setCurrentItem(1);
                                break;
                            case R.id.map:
                                viewPager.setCurrentItem(2);
                                break;

                            case R.id.report:
                                viewPager.setCurrentItem(3);
                                break;
                        }

                        // Returning true lets the bottom bar mark the tapped item as selected; an
                        // unknown item id leaves the current page unchanged.
                        return true;
                    }
                });

        // Started last because both the updater and the socket callbacks call updateFragments,
        // which needs the page fragments assigned in setupViewPager.
        startAssetUpdates();
        connectSocket();
    }

    @Override
    public void onDestroy() {
        if (socket != null) socket.disconnect();

        // Stops the shared asset info operation started in startAssetUpdates and clears the
        // selected asset, so later screens do not keep this one; a screen recreated for a
        // configuration change keeps it and starts its updates again.
        VUser.assetInfoOperation.stop();
        socket = null;
        assetUpdater = null;
        if (!isChangingConfigurations()) {
            VUser.getInstance().setSelectedAsset(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Pairs with the registration in onResume, so VUser results only reach this screen while
        // it is in the foreground.
        VUser.getInstance().removeAssetInfoObserver(assetObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        VUser.getInstance().addAssetInfoObserver(assetObserver);
    }

    /**
     * Holds the four pages in insertion order; titles are stored but getPageTitle returns null, so
     * tabs show only the icons from setupTabIcons.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
