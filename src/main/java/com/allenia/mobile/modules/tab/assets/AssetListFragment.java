/*
 * Shows the user's assets in an expandable list whose adapter is built over the base class's
 * groupList and assetsByGroup. On view creation it inflates the layout, hands over to the base
 * class, and asks the VUser singleton to load assets, reloading the list when that load reports
 * back. While the fragment is resumed, a shared observer reloads the list on every asset update.
 * Tapping a child row selects the asset named by the first word of its plate text and opens the
 * single-asset screen.
 */
package com.allenia.mobile.modules.tab.assets;

import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.runnable.AssetObserver;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.util.asset.list.AssetDetailExpandableListAdapter;
import com.allenia.mobile.util.asset.list.ExpandableAssetListViewBase;
import com.allenia.mobile.util.asset.list.ExpandableListAdapter;
import com.allenia.opet.R;

public class AssetListFragment extends ExpandableAssetListViewBase {

    /**
     * Registered in onResume and removed in onPause, so asset updates only reload the list while that pairing
     * holds.
     */
    private final AssetObserver assetObserver = new AssetObserver() {
        @Override
        public void onUpdateResult(boolean hasError, String errorMessage) {
            if (hasError) {
                AssetListFragment.this.getActivity();
            }
            // The list is reloaded on success and on error alike.
            AssetListFragment.this.loadData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view kept from an earlier onCreateView is taken out of the container before a new
        // one is inflated, so the old view is not left attached there.
        if (this.rootView != null && container != null) {
            container.removeView(this.rootView);
        }

        try {
            // attachToRoot is false because the fragment machinery attaches the returned view
            // itself.
            this.rootView = inflater.inflate(R.layout.fragment_asset_list, container, false);
        } catch (InflateException e) {
            // on failure the previous root view is kept
        }

        // Runs after inflation so that rootView is already set for the base class's own setup.
        super.onCreateView(inflater, container, savedInstanceState);

        // A one-off observer for this load only; like the resumed observer, it reloads the list
        // whether or not the load failed.
        VUser.getInstance().loadAssets(new AssetObserver() {
            @Override
            public void onUpdateResult(boolean hasError, String errorMessage) {
                if (hasError)
                    AssetListFragment.this.isAdded();
                AssetListFragment.this.loadData();
            }
        });
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        VUser.getInstance().removeAssetObserver(assetObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        VUser.getInstance().addAssetObserver(assetObserver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The tap counts as handled only when the row's plate text leads to a known asset.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                TextView plate = (TextView) v.findViewById(R.id.plateTextView);
                String plateText = plate.getText().toString();
                // Only the first space-separated word is used as the asset name: a plate text of
                // "34 ABC 12" is looked up as "34".
                String[] params = plateText.split(" ");
                boolean result = false;

                if (VUser.getInstance().getAssetByName(params[0]) != null) {
                    // No asset data goes into the Intent; the choice is left as the selected asset
                    // on the VUser singleton before the activity starts.
                    VUser.getInstance().setSelectedAsset(VUser.getInstance().getAssetByName(params[0]));
                    Intent assetIntent = new Intent(getContext(), SingleAssetRootActivity.class);
                    expandableListView.setSelectedChild(groupPosition, childPosition, true);

                    // selectedGroup and selectedChild are inherited fields that record the tapped
                    // position.
                    selectedGroup = groupPosition;
                    selectedChild = childPosition;

                    startActivity(assetIntent);
                    result = true;
                }

                // Stays false when no asset has that name, so the click is reported as not
                // handled.
                return result;
            }
        });
    }

    @Override
    protected void initListView() {
        // Both ids are looked up in rootView, so this needs the fragment_asset_list layout to have
        // been inflated first.
        expandableListView = rootView.findViewById(R.id.reportExpandable);
        emptyTextView = (TextView) rootView.findViewById(R.id.emptyElement);
    }

    @Override
    protected ExpandableListAdapter createAdapter() {
        ExpandableListAdapter adapter = new AssetDetailExpandableListAdapter(getActivity(), groupList, assetsByGroup);
        return adapter;
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    /**
     * Public way for other code to reload the list; it has the same effect as updateList.
     */
    public void refreshList() {
        loadData();
    }

    public void updateList() {
        loadData();
    }
}
