/*
 * Hosts the app's main screen: a ViewPager of tab fragments driven by a bottom navigation bar,
 * with a toolbar filter button for the dashboard's date range and a logout icon. The stored
 * "user_type" flag picks a five-page layout (dashboard, list, map, report, dot menu, plus a
 * drawer) or a three-page one (list, report, dot menu). onCreate shows three loading dialogs and
 * starts the loads. Observers registered on the VUser singleton and its dashboard summary dismiss
 * those dialogs and refresh the pages when results arrive, and onDestroy removes them. onCreate
 * also checks the app version, registers a Firebase instance token and loads event type labels
 * into the user settings.
 */
package com.allenia.mobile.modules.main.root;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.VUserDashboardSummary;
import com.allenia.mobile.model.util.runnable.AssetObserver;
import com.allenia.mobile.modules.login.LoginActivity;
import com.allenia.mobile.modules.main.drawer.FragmentDrawer;
import com.allenia.mobile.modules.main.filter.date.DateObserver;
import com.allenia.mobile.modules.main.filter.date.FilterDatepickerFragment;
import com.allenia.mobile.modules.main.filter.date.FilterDatepickerType;
import com.allenia.mobile.modules.tab.assets.AssetListFragment;
import com.allenia.mobile.modules.tab.dashboard.DashboardFragment;
import com.allenia.mobile.modules.tab.dotmenu.DotMenuFragment;
import com.allenia.mobile.modules.tab.reports.ReportFragment;
import com.allenia.mobile.util.map.VFleetMapFragment;
import com.allenia.opet.R;
import com.garrevo.common.activities.VActivity;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.api.interfaces.fm.EventTypeLocalizationInterface;
import com.garrevo.common.api.interfaces.fm.SessionInterface;
import com.garrevo.common.api.interfaces.fm.VersionInterface;
import com.garrevo.common.api.models.fm.EventTypeLocalizationModel;
import com.garrevo.common.api.requests.fm.TokenRequest;
import com.garrevo.common.api.responses.fm.TokenResponse;
import com.garrevo.common.api.responses.fm.VersionResponse;
import com.garrevo.common.helpers.DeviceHelper;
import com.garrevo.common.helpers.RootUtil;
import com.garrevo.common.helpers.V_NavigationBottomViewHelper;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RootActivity extends VActivity {
    private SharedPreferences sharedPreferences;
    /**
     * Static, so other classes can read it without a reference to the activity; it is true between
     * onResume and onPause.
     */
    public static boolean resumed;
    public DashboardFragment dashboardFragment;
    private AssetListFragment assetListFragment;
    public ProgressDialog locationDialog;
    public VFleetMapFragment mapFragment;
    public ReportFragment reportFragment;
    public DotMenuFragment dotMenuFragment;
    private FragmentDrawer drawerFragment;
    private TabLayout tabLayout;
    private BottomNavigationView bottomNavigation;
    /**
     * Last menu item checked by onPageSelected; it stays null until the first page change, and
     * until then item 0 is treated as the checked one.
     */
    private MenuItem selectedMenuItem;
    private Toolbar toolbar;
    /**
     * False until the first onResume, which lets onResume skip its refresh right after onCreate
     * has started the loads.
     */
    private boolean hasResumed;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    public ProgressDialog loadingDialog;
    public ProgressDialog summaryDialog;
    private ImageButton filterButton;
    private ImageView logoutIcon;
    private AssetObserver assetOperationObserver;

    /**
     * Indexed by pager position: the filter button shows only on page 0, and only for the
     * five-page user type, where page 0 is the dashboard.
     */
    private boolean[] filterEnabledPages = {true, false, false, false, false};

    /**
     * Does the same refresh as the observer registered in onCreate, but also shows a toast on
     * error. It is added in onPause and removed in onResume, so it handles asset info results that
     * arrive while the screen is in the background.
     */
    private final AssetObserver assetObserver = new AssetObserver() {
        @Override
        public void onUpdateResult(boolean error, String message) {
            if (error){
                Toast.makeText(RootActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // A non-null dashboard means the five-page layout, where mapFragment and
            // drawerFragment are set as well.
            if (dashboardFragment != null) {
                dashboardFragment.reloadDashboard();
                dashboardFragment.hideLoading();
                mapFragment.loadAssets();
                mapFragment.fitCameraToAssets();
                dashboardFragment.refreshWidgets();
                drawerFragment.dismissProgressDialog();
            }

            // Dismissing is skipped while the activity is finishing, when its window may already
            // be going away.
            if (locationDialog != null && locationDialog.isShowing()) {
                if (!RootActivity.this.isFinishing()) {
                    locationDialog.dismiss();
                }
            }
            assetListFragment.refreshList();

            if (loadingDialog != null && loadingDialog.isShowing()) {
                if (!RootActivity.this.isFinishing()) {
                    loadingDialog.dismiss();
                }
            }

        }
    };

    /**
     * Runs when a dashboard summary request finishes. It refreshes the dashboard widgets, stops
     * the pull-to-refresh spinner and closes summaryDialog, which onCreate and dateObserver show
     * before a request.
     */
    private final VUserDashboardSummary.DashboardSummaryObserver summaryObserver = new VUserDashboardSummary.DashboardSummaryObserver() {
        @Override
        public void onSummaryUpdated(DashboardSummaryResponse dashboardSummaryResponse) {
            // The three-page layout has no dashboard (see setupViewPager).
            if (dashboardFragment != null) {
                dashboardFragment.refreshWidgets();
                if (dashboardFragment.swipeRefresh != null) {
                    dashboardFragment.swipeRefresh.setRefreshing(false);
                }
            }

            if (summaryDialog != null) {
                if (summaryDialog.isShowing()) {
                    if (!RootActivity.this.isFinishing()){
                        summaryDialog.dismiss();
                    }

                }
            }
        }
    };

    /**
     * Called by the date picker after the user picks a range. On success it shows summaryDialog
     * and asks the summary singleton for new data, and summaryObserver closes the dialog when the
     * result arrives; on error it requests nothing and shows no dialog.
     */
    private final DateObserver dateObserver = new DateObserver() {
        @Override
        public void onDateChanged(boolean error, String message) {
            if (!error){
                if (summaryDialog != null) {
                    if (!summaryDialog.isShowing()) {
                        summaryDialog.show();
                    }
                }

                VUserDashboardSummary.getInstance().requestSummary();
            }
        }
    };

    private void onTokenReceived(InstanceIdResult instanceIdResult) {
        String token = instanceIdResult.getToken();
        sendNotificationToken(token);
    }

    /**
     * The registration is still attempted on failure, with an empty token.
     */
    private void onTokenFailed(Exception e) {
        String token = "";
        sendNotificationToken(token);
    }


    /**
     * Wires bottom navigation, page changes, logout and the filter. It must run after
     * setupViewPager has built the adapter and after bottomNavigation is found, because the
     * listeners and the menu removal below use both.
     */
    private void setupViews() {
        V_NavigationBottomViewHelper.setup(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each menu id moves the pager to the position of its own page, which differs
                // between the five-page and the three-page layout.
                switch (item.getItemId()) {

                    case R.id.dashboard:
                        // indexOf looks the fragment up in the adapter's own list, so the index
                        // fits either layout; for example, the list page is 1 in the five-page
                        // layout and 0 in the three-page one.
                        viewPager.setCurrentItem(adapter.mFragments.indexOf(dashboardFragment));
                        break;
                    case R.id.list:
                        viewPager.setCurrentItem(adapter.mFragments.indexOf(assetListFragment));
                        break;
                    case R.id.map:
                        viewPager.setCurrentItem(adapter.mFragments.indexOf(mapFragment));
                        break;
                    case R.id.report:
                        viewPager.setCurrentItem(adapter.mFragments.indexOf(reportFragment));
                        break;
                    case R.id.dot:
                        viewPager.setCurrentItem(adapter.mFragments.indexOf(dotMenuFragment));
                        break;
                }
                return true;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            // Unchecks the previously checked menu item, or item 0 before any selection, and then
            // checks the item at the same index as the page. Menu order matches page order, since
            // the three-page layout drops the dashboard and map items (see below).
            @Override
            public void onPageSelected(int position) {
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    bottomNavigation.getMenu().getItem(0).setChecked(false);
                }

                bottomNavigation.getMenu().getItem(position).setChecked(true);
                selectedMenuItem = bottomNavigation.getMenu().getItem(position);

                // Three-page users never see the filter. For others, filterEnabledPages decides:
                // swiping to position 2 (the map) hides it, and swiping back to 0 shows it again.
                if (!sharedPreferences.getBoolean("user_type", false)) {
                    filterButton.setVisibility(View.GONE);
                }else {
                    if (filterEnabledPages[position]) {
                        filterButton.setVisibility(View.VISIBLE);
                    } else {
                        filterButton.setVisibility(View.GONE);
                    }
                }
                if (position == 0){
                    if (dashboardFragment != null) {
                    }
                }

                // The logout icon appears only on the dot menu page.
                if (adapter.getItem(position) == dotMenuFragment) {
                    logoutIcon.setVisibility(View.VISIBLE);
                } else {
                    logoutIcon.setVisibility(View.GONE);
                }
            }
        });
        logoutIcon = (ImageView) findViewById(R.id.logout_icon);
        logoutIcon.setColorFilter(ContextCompat.getColor(RootActivity.this, R.color.filterImageButtonColor), PorterDuff.Mode.SRC_ATOP);
        logoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server logout is fire-and-forget; the local logout below runs at once,
                // without waiting for its result.
                VApiHelper.getInstance().createGsonRestAdapter().create(SessionInterface.class).logout(new Callback<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tokenResponse, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
                // Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on the fragment back
                // stack.
                RootActivity.this.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Intent logout_intent = new Intent(RootActivity.this, LoginActivity.class);
                // Turns off remember_me and blanks the stored password in the same preference file
                // this activity reads at startup.
                SharedPreferences.Editor sharedPreferencesEditor = SharedPreferenceManager.getPreferences(VUser.getInstance().getContext().getApplicationContext(), "data_sc_pref").edit();
                sharedPreferencesEditor.putBoolean("remember_me", false);
                sharedPreferencesEditor.putString("password", "");
                sharedPreferencesEditor.apply();
                // NEW_TASK together with CLEAR_TASK clears this activity's task, so the login
                // screen starts a fresh task and back cannot return here.
                logout_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(logout_intent);
            }
        });

        filterButton = (ImageButton) findViewById(R.id.filterButton);
        filterButton.setColorFilter(ContextCompat.getColor(RootActivity.this, R.color.filterImageButtonColor), PorterDuff.Mode.SRC_ATOP);
        // For three-page users the dashboard and map items are removed, which leaves the menu in
        // the same order as the three pages; onPageSelected relies on this when it checks the item
        // at the page's position.
        if (!sharedPreferences.getBoolean("user_type", false)) {
            filterButton.setVisibility(View.GONE);
            bottomNavigation.getMenu().removeItem(R.id.dashboard);
            bottomNavigation.getMenu().removeItem(R.id.map);
        }else {
            filterButton.setVisibility(View.VISIBLE);
        }
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                FragmentManager fm = getSupportFragmentManager();

                // Dates are passed to the picker as text in the pattern "yyyyMMdd HHmm": eight
                // date digits, a space, then hours and minutes.
                DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyyMMdd HHmm");

                FilterDatepickerFragment filterDatepickerFragment = null;

                filterDatepickerFragment = FilterDatepickerFragment.newInstance(dateTimeFormatter.print(VUser.getInstance().getDashboardSummary().getStartDate()), dateTimeFormatter.print(VUser.getInstance().getDashboardSummary().getEndDate()), FilterDatepickerType.DATE);


                // dateObserver receives the outcome of the picked range; the picker is shown
                // through the support fragment manager under the tag "datePicker".
                filterDatepickerFragment.addObserver(dateObserver);
                filterDatepickerFragment.show(fm, "datePicker");
            }
        });

    }

    /**
     * Fills the adapter in page order. With user_type true the order is dashboard 0, list 1, map
     * 2, report 3, dot menu 4. With it false or missing (the default is false) the order is list
     * 0, report 1, dot menu 2, and dashboardFragment and mapFragment are nulled so that null
     * checks elsewhere take the three-page path.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // user_type is read afresh for each step but is not written here, so every step sees the
        // same value.
        if (sharedPreferences.getBoolean("user_type", false) ){
            adapter.addFragment(dashboardFragment); //0
        }else {
            dashboardFragment = null;
            mapFragment = null;
            adapter.addFragment(assetListFragment);
        }


        if (sharedPreferences.getBoolean("user_type", false) ){
            adapter.addFragment(assetListFragment); //1
        }else {
            adapter.addFragment(reportFragment);
        }

        if (sharedPreferences.getBoolean("user_type", false) ){
            adapter.addFragment(mapFragment); //2
        }else {
            adapter.addFragment(dotMenuFragment);
        }

        if (sharedPreferences.getBoolean("user_type", false)) {
            adapter.addFragment(reportFragment); //3
        }

        if (sharedPreferences.getBoolean("user_type", false)){
            adapter.addFragment(dotMenuFragment); //4
        }



        // A limit of 5 keeps every page of either layout alive while another is shown, so
        // observers can refresh fragments that are off screen.
        viewPager.setOffscreenPageLimit(5);

        viewPager.setAdapter(adapter);

    }

    /**
     * Back presses are ignored, so the back key never closes this screen this way; onKeyDown still
     * handles the key.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        // On a rooted device only the exit dialog is shown and none of the fields below are set,
        // which is why onResume checks assetListFragment for null.
        if (RootUtil.isDeviceRooted()) {
            showExitDialog();
        } else {
            hasResumed = false;
            // The "data_sc_pref" preferences hold user_type, username, userInfoUid and the login
            // flags that the rest of this class reads.
            sharedPreferences = SharedPreferenceManager.getPreferences(VUser.getInstance().getContext().getApplicationContext(), "data_sc_pref");
            viewPager = (ViewPager) findViewById(R.id.viewpager);

            toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            // The list, report and dot menu pages exist for both user types; the dashboard, map
            // and drawer only for this one.
            assetListFragment = new AssetListFragment();
            reportFragment = new ReportFragment();
            dotMenuFragment = new DotMenuFragment();
            // drawerFragment is set only here, so it stays null in the three-page layout.
            if (sharedPreferences.getBoolean("user_type", false)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                dashboardFragment = new DashboardFragment();
                mapFragment = new VFleetMapFragment();

                drawerFragment = (FragmentDrawer)
                        getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerFragment.setupDrawer(drawer, toolbar, mapFragment, dashboardFragment);
            }

            // Each of the three dialogs tracks one load. loadingDialog and locationDialog are
            // closed by the asset observers, and summaryDialog by summaryObserver.
            loadingDialog = new ProgressDialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setTitle(null);
            loadingDialog.setMessage(getResources().getString(R.string.LOADING));
            loadingDialog.show();

            summaryDialog = new ProgressDialog(this);
            summaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            summaryDialog.setIndeterminate(true);
            summaryDialog.setTitle(null);
            summaryDialog.setMessage(getResources().getString(R.string.LOADING));
            summaryDialog.show();

            Toast.makeText(this, "Araç konumları yükleniyor", Toast.LENGTH_LONG).show();

            locationDialog = new ProgressDialog(this);
            locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            locationDialog.setIndeterminate(true);
            locationDialog.setTitle(null);
            locationDialog.setMessage(getResources().getString(R.string.LOADING));
            locationDialog.show();




            tabLayout = (TabLayout) findViewById(R.id.tabs);

            // setupViewPager must run before tabLayout.setupWithViewPager, which reads the
            // adapter, and before setupViews.
            setupViewPager(viewPager);

            tabLayout.setupWithViewPager(viewPager);

            bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);

            setupViews();

            // Registered after the pages exist, since the observer calls into the fragments.
            VUser.getInstance().getDashboardSummary().addObserver(summaryObserver);

            // This observer is registered here and removed again in onDestroy.
            VUser.getInstance().addAssetOperationObserver(assetOperationObserver = new AssetObserver() {
                @Override
                public void onUpdateResult(boolean error, String message) {

                    if (dashboardFragment != null) {
                        dashboardFragment.reloadDashboard();
                        mapFragment.loadAssets();
                        mapFragment.fitCameraToAssets();
                        dashboardFragment.refreshWidgets();
                        drawerFragment.dismissProgressDialog();
                    }

                    // Once the activity is destroyed, the dialogs and the list refresh below are
                    // skipped.
                    if (isDestroyed()){
                        return;
                    }

                    if (locationDialog != null && locationDialog.isShowing()) {
                        if (!RootActivity.this.isFinishing()) {
                            locationDialog.dismiss();
                        }
                    }
                    assetListFragment.refreshList();

                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        if (!RootActivity.this.isFinishing()) {
                            loadingDialog.dismiss();
                        }
                    }


                }
            });
            // Asks the version service, at the endpoint given by a system property or a built-in
            // default, for the latest app version; failures are ignored.
            VApiHelper.getInstance().createRestAdapterForEndpoint(System.getProperty("opet.version.url", "http://secure.fleetapi.example/")).create(VersionInterface.class).checkVersion("FLEETAPP", "ANDROID", new Callback<VersionResponse>() {
                @Override
                public void success(VersionResponse versionResponse, Response response) {
                    if (versionResponse.error == null){

                        try {
                            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
                            // Compares the server's version code with the installed versionCode.
                            // For example, a server code "42" against an installed 41 shows the
                            // update dialog, while an equal or lower code shows nothing.
                            if (Integer.parseInt(versionResponse.version.code) > pinfo.versionCode){
                                showLinkDialog("Güncelleme", "Yeni güncellememizi mağazadan indirebilirsiniz.", "Tamam", "com.example.fleetapp");
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });


            // Both outcomes lead to sendNotificationToken, so a token registration is tried either
            // way.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener((instanceIdResult) -> {
                onTokenReceived(instanceIdResult);
            }).addOnFailureListener((Exception exception) -> {
                onTokenFailed(exception);
            });

            // Runs last and shows its own progress indicator until the labels arrive or the
            // request fails.
            loadEventTypeLocalization();

        }

    }

    /**
     * Removes all three observers from the singletons so they stop calling into this activity;
     * assetObserver may already have been removed by onResume.
     */
    @Override
    public void onDestroy() {
        VUser.getInstance().getDashboardSummary().removeObserver(summaryObserver);
        VUser.getInstance().removeAssetOperationObserver(assetOperationObserver);
        VUser.getInstance().removeAssetInfoObserver(assetObserver);
        super.onDestroy();
    }

    /**
     * On the back key, a report or dot menu fragment that reports itself expanded gets
     * setUserVisibleHint(true) before the key is passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (reportFragment.isExpanded() == true) {
                reportFragment.setUserVisibleHint(true);
            }
            if (dotMenuFragment.isExpanded() == true) {
                dotMenuFragment.setUserVisibleHint(true);
            }

        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * assetObserver is registered while the activity is paused and removed again in onResume or
     * onDestroy, so it receives results only while this screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        VUser.getInstance().addAssetInfoObserver(assetObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        VUser.getInstance().removeAssetInfoObserver(assetObserver);
        // The first onResume follows onCreate, which already starts the loads, so the refresh runs
        // only on later resumes. A rooted device has no pages (see onCreate), and the three-page
        // layout no dashboard, map or drawer (see setupViewPager).
        if (hasResumed && assetListFragment != null) {
            if (dashboardFragment != null) {
                dashboardFragment.reloadDashboard();
                mapFragment.loadAssets();
                mapFragment.fitCameraToAssets();
                dashboardFragment.refreshWidgets();
            }
            assetListFragment.refreshList();
            if (drawerFragment != null) {
                drawerFragment.dismissProgressDialog();
            }
            if (locationDialog != null && locationDialog.isShowing()) {
                if (!RootActivity.this.isFinishing()) {
                    locationDialog.dismiss();
                }
            }
        } else {
            hasResumed = true;
        }
    }

    /**
     * Holds a fixed list of fragment instances in the order they were added. getItem returns the
     * stored instance rather than creating a new one, so the fields in RootActivity and the
     * pager's pages are the same objects.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The navigation listener reads this list directly through indexOf; the order here is the
         * page order.
         */
        private final List<Fragment> mFragments = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        public void addFragment(Fragment fragment) {
            mFragments.add(fragment);
        }


    }

    /**
     * Builds the token registration request from preferences and device data. It sends the request
     * only when a non-empty username is stored, and ignores the reply.
     */
    private void sendNotificationToken(String token) {
        SessionInterface restInterface = VApiHelper.getInstance().createGsonRestAdapter().create(SessionInterface.class);
        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.platform = "ANDROID";
        // userInfoUid falls back to an empty string when it is absent from the preferences.
        tokenRequest.userIdentity = sharedPreferences.getString("userInfoUid", "");
        tokenRequest.application = "FLEETAPP";
        tokenRequest.token = token;
        tokenRequest.mobileId = DeviceHelper.getMobileId(this);
        tokenRequest.deviceCode = DeviceHelper.getDeviceCode();
        tokenRequest.osVersion = android.os.Build.VERSION.RELEASE;
        tokenRequest.softwareVersion = "2.3.3";
        tokenRequest.language = Locale.getDefault().getLanguage();
        if (!sharedPreferences.getString("username", "").equals("")) {
            restInterface.registerNotificationToken(tokenRequest, new Callback<TokenResponse>() {
                @Override
                public void success(TokenResponse tokenResponse, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

    }

    /**
     * Sets visibility directly, bypassing the user type and page rules; the next onPageSelected
     * applies those rules again.
     */
    public void setFilterVisibility(int visibility){
        filterButton.setVisibility(visibility);
    }

    /**
     * Moves the pager to the given position; the page listener then checks the matching bottom
     * navigation item.
     */
    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
    }

    public void showMapTab(){
        // Position 2 is the map page in the five-page layout.
        viewPager.setCurrentItem(2);
    }

    /**
     * Fetches event type labels and stores each one under its key in the user settings, choosing
     * the text by the device locale. The progress shown here is hidden on both success and
     * failure.
     */
    public void loadEventTypeLocalization(){
        showProgress();
        EventTypeLocalizationInterface restInterface = VApiHelper.getInstance().createRestAdapter().create(EventTypeLocalizationInterface.class);
        restInterface.getEventTypeLocalization(new Callback<List<EventTypeLocalizationModel>>() {
            @Override
            public void success(List<EventTypeLocalizationModel> eventTypeLocalizationModels, Response response) {
                // Locale.toString joins language and country with "_", so only exactly "tr_TR"
                // picks the Turkish text; "tr" alone or "en_US" gets the English text.
                String lang = Locale.getDefault().toString();
                for (EventTypeLocalizationModel e : eventTypeLocalizationModels){
                    if (lang.equals("tr_TR")){
                        VUser.getInstance().getSettings().put(e.key, e.turkish);
                    } else {
                        VUser.getInstance().getSettings().put(e.key, e.english);
                    }
                }
                hideProgress();
            }

            @Override
            public void failure(RetrofitError error) {
                hideProgress();
            }
        });
    }
}
