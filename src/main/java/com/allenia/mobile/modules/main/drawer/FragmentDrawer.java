/*
 * Drawer that lists the user's assets grouped in an expandable list, where tapping a group or a
 * row adds or removes assets from VUser's selection. A tap or a search filter only records
 * pendingUpdate and lastChecked. The refresh of selection, summary, dashboard and map runs in
 * onDrawerClosed. A progress dialog shown at creation is dismissed when the asset observer
 * reports, and that observer is registered only between onResume and onPause. The view, list,
 * adapter, groups and per-group assets are inherited fields; this class fills the base's hooks
 * initListView, initViews and createAdapter.
 */
package com.allenia.mobile.modules.main.drawer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VAssetGroup;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.runnable.AssetObserver;
import com.allenia.mobile.modules.tab.dashboard.DashboardFragment;
import com.allenia.mobile.util.asset.list.ExpandableAssetListViewBase;
import com.allenia.mobile.util.asset.list.ExpandableListAdapter;
import com.allenia.mobile.util.asset.list.SearchChangedListener;
import com.allenia.mobile.util.map.VFleetMapFragment;
import com.allenia.opet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentDrawer extends ExpandableAssetListViewBase{

    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;

    /**
     * Set by any group tap, row tap or search filter; consumed and reset when the drawer closes.
     */
    private boolean pendingUpdate = false;
    /**
     * True when the latest change added assets and false when it removed them; passed to
     * refreshSelection on close.
     */
    private boolean lastChecked = false;
    private ProgressDialog progressDialog;

    // list of selected plates
    private List<String> selectedPlates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is assigned before delegating to the base class; the base's return value is
        // ignored and this view is returned.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // Starts loading asset data only when it is not ready yet; assetObserver receives the
        // result.
        if(!VUser.getInstance().isAssetInfoReady()) {
            VUser.getInstance().loadData();
        }

        // Indeterminate and not cancelable, so it stays until dismissProgressDialog or the asset
        // observer closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getResources().getString(R.string.LOADING));
        progressDialog.show();

        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void dismissProgressDialog(){

        // Skips dismissal while the activity is gone or finishing.
        if(getActivity() == null || getActivity().isFinishing())
        {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()  && isAdded()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Needs an attached activity, since the toggle and the close handler use getActivity.
     */
    public void setupDrawer(DrawerLayout drawerLayout, Toolbar toolbar,final VFleetMapFragment
            mapFragment, final DashboardFragment dashboardFragment){
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close){
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Creates the adapter on first open if none exists yet, then refreshes it so check
                // marks match the current selection.
                if (adapter == null) {
                    adapter = createAdapter();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
                // Runs only when something changed since the last close. In order, it refreshes
                // the selection with lastChecked, requests the summary, reloads the dashboard, and
                // fits and reloads the map, all inside one show and dismiss of the dialog.
                if (pendingUpdate){
                    progressDialog.show();

                    VUser.getInstance().refreshSelection(lastChecked);
                    VUser.getInstance().getDashboardSummary().requestSummary();

                    dashboardFragment.reloadDashboard();
                    dashboardFragment.hideLoading();
                    mapFragment.fitCameraToAssets();
                    mapFragment.loadAssets();

                    dismissProgressDialog();

                    // Reset so a later close with no new taps does nothing.
                    pendingUpdate = false;

                }
            }
        };

        this.drawerLayout.setDrawerListener(drawerToggle);

        // syncState is posted so it runs after the layout's queued work, matching the toolbar
        // indicator to the drawer's actual state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observer registration is paired with onPause, so updates only arrive while the fragment
        // is resumed.
        VUser.getInstance().addAssetInfoObserver(assetObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        VUser.getInstance().removeAssetInfoObserver(assetObserver);
    }

    /**
     * On any result, error or not, it reloads the inherited list data and dismisses the dialog if
     * the activity is still alive.
     */
    private final AssetObserver assetObserver = new AssetObserver() {
        @Override
        public void onUpdateResult(boolean hasError, String errorMessage) {
            if (hasError) {
                getActivity();
            }
            loadData();
            if(getActivity() != null && !getActivity().isFinishing()){
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void initViews() {
        // The group is found by the name shown in its row. A fully selected group has all its
        // assets removed, and any other group has them all added. Returning true consumes the
        // click, so the group does not expand or collapse on tap.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                ExpandableListAdapter adapter = (ExpandableListAdapter) parent.getExpandableListAdapter();
                // The tapped row is passed as the convert view, so the check icon updated below
                // belongs to that row.
                View convertView = adapter.getGroupView(groupPosition, isVisible(), v, parent);
                TextView groupText = (TextView)convertView.findViewById(R.id.rowText);
                ImageView checkIcon = (ImageView)convertView.findViewById(R.id.checkIcon);
                String groupName = groupText.getText().toString();
                VAssetGroup selectedGroup = VUser.getInstance().getGroupByName(groupName);
                if(VUser.getInstance().isGroupFullySelected(selectedGroup)){
                    VUser.getInstance().removeSelectedAssets(assetsByGroup.get(groupList.get(groupPosition)));
                    checkIcon.setVisibility(View.GONE);
                    lastChecked = false;
                } else {
                    VUser.getInstance().addSelectedAssets(assetsByGroup.get(groupList.get(groupPosition)));
                    checkIcon.setVisibility(View.VISIBLE);
                    lastChecked = true;
                }
                adapter.notifyDataSetChanged();
                pendingUpdate = true;
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, final View v, int groupPosition, int childPosition, long id)
            {
                String[] selectedKeys = VUser.getInstance().getSelectedAssetKeys();
                ExpandableListAdapter adapter = (ExpandableListAdapter) parent.getExpandableListAdapter();

                // The selection is captured before the change. The asset key is the row text up to
                // its first space, so "X1 ab" gives "X1".
                selectedPlates = Arrays.asList(selectedKeys);

                final TextView textView = (TextView)v.findViewById(R.id.plateTextView);
                final String assetKey = textView.getText().toString().split(" ")[0];
                if (selectedPlates.contains(assetKey)) {
                    VUser.getInstance().removeSelectedAsset(VUser.getInstance().getAssetByName(assetKey));
                    v.findViewById(R.id.checkIcon).setVisibility(View.GONE);
                    lastChecked = false;
                } else  {
                    VUser.getInstance().addSelectedAsset(VUser.getInstance().getAssetByName(assetKey));
                    v.findViewById(R.id.checkIcon).setVisibility(View.VISIBLE);
                    lastChecked = true;
                }
                adapter.notifyDataSetChanged();
                pendingUpdate = true;
                // Returns false, so the child click is not reported as handled.
                return false;
            }
        });
    }

    @Override
    protected void initListView() {
        expandableListView = (ExpandableListView)rootView.findViewById(R.id.drawerExpandable);
        emptyTextView = (TextView)rootView.findViewById(R.id.emptyListElement);
    }

    @Override
    protected ExpandableListAdapter createAdapter() {

        // Built from the inherited groupList and assetsByGroup.
        ExpandableListAdapter adapterNew = new ExpandableListAdapter(getActivity(), groupList,
                assetsByGroup);

        adapterNew.setSearchListener(new SearchChangedListener() {

            @Override
            public void onSearchEmptyChanged(boolean isEmpty) {
                // Hides the list while the search matches nothing.
                expandableListView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAssetsFiltered(final List<VAsset> filteredAssets) {
                // The filtered assets replace the whole selection. The change is marked pending
                // with lastChecked true, so the next drawer close refreshes from them.
                VUser.getInstance().clearSelectedAssets();
                List<VAsset> newSelections = new ArrayList<>();
                for (VAsset asset : filteredAssets) {
                    newSelections.add(asset);
                }
                VUser.getInstance().addAllSelectedAssets(newSelections, false);
                pendingUpdate = true;
                lastChecked = true;
            }
        });

        return adapterNew;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
