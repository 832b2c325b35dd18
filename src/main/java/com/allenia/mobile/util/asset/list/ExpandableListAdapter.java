/*
 * Backs an expandable list of asset groups, where each group name maps to the assets shown under
 * it, and narrows those assets by search text and by state. The constructor keeps two maps:
 * originalAssets stays as given, while filteredAssets is rebuilt by filterByText and filterByScope
 * and is what every child lookup reads. Group rows come from groupNames, which filtering never
 * changes, so a group with no matches still shows but has zero children. After a filter,
 * refreshList hands the flat list of visible assets to the SearchChangedListener and then redraws.
 * Check marks come from the selection held by VUser.
 */
package com.allenia.mobile.util.asset.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VAssetGroup;
import com.allenia.mobile.model.VUser;
import com.allenia.opet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Receives filter results; filterByText calls it without a null check, so it must be set
     * before any non-null search, while refreshList checks it for null.
     */
    private SearchChangedListener searchListener;

    /**
     * When false, child rows hide their check mark, and group rows hide the selected count and
     * show a group icon in place of the check.
     */
    private boolean checkIconsVisible = true;

    protected Context context;

    /**
     * Sets the group order; positions index into this list, and its names key into both asset
     * maps.
     */
    protected List<String> groupNames;
    /**
     * Holds every asset per group as given to the constructor; filters read from it and never
     * change its entries.
     */
    protected HashMap<String, List<VAsset>> originalAssets;
    /**
     * Holds what the list shows now; each filter refills or replaces it.
     */
    protected HashMap<String, List<VAsset>> filteredAssets;

    /**
     * Taken from the parent passed to getGroupView, so it is null until the first group row is
     * drawn; the expand arrow's click handler uses it.
     */
    protected ExpandableListView expandableListView;

    public ExpandableListAdapter(Context context, List<String> groupNames, HashMap<String, List<VAsset>> assets) {
        this.context = context;
        this.groupNames = groupNames;
        // Both maps are shallow copies of the argument, so clearing or refilling filteredAssets
        // leaves originalAssets and the caller's map alone, though all three share the same asset
        // lists. A null argument gives two empty maps.
        if (assets != null) {
            this.originalAssets = new HashMap<>();
            this.originalAssets.putAll(assets);
            this.filteredAssets = new HashMap<>();
            this.filteredAssets.putAll(assets);
        } else {
            this.originalAssets = new HashMap<>();
            this.filteredAssets = new HashMap<>();
        }
    }

    public void setFilteredAssets(HashMap<String, List<VAsset>> assets) {
        // Keeps the given map itself, so the next filterByText clears and refills that same map in
        // place.
        this.filteredAssets = assets;
    }

    public void filterByText(String text) {

        // A null text clears VUser's selected assets and returns, leaving the filter and the list
        // as they are.
        if (text == null) {
            VUser.getInstance().clearSelectedAssets();
            return;
        }

        // Upper-casing both sides makes the match case-insensitive: "ab" becomes "AB" and matches
        // plate "34AB12".
        text = text.toUpperCase();

        filteredAssets.clear();
        boolean isEmpty = true;

        // A single space restores every group; this branch leaves isEmpty true, so the listener is
        // told true.
        if (text.equals(" ")) {
            filteredAssets.putAll(originalAssets);
        } else {
            for (Map.Entry<String, List<VAsset>> entry : originalAssets.entrySet()) {
                List<VAsset> assets = entry.getValue();
                List<VAsset> newAssets = new ArrayList<>();
                for (VAsset a : assets) {
                    if (a.getPlate().toUpperCase().contains(text)) {
                        newAssets.add(a);
                    }
                    // The contains check keeps an asset that already matched on its plate from
                    // being added a second time when its display name matches too.
                    if (a.getDisplayName() != null && a.getDisplayName().toUpperCase().contains(text) && !newAssets.contains(a)) {
                        newAssets.add(a);
                    }
                }

                // Groups with no match are left out of filteredAssets, so getChildrenCount returns
                // 0 for them.
                if (newAssets.size() > 0) {
                    isEmpty = false;
                    HashMap<String, List<VAsset>> temp = new HashMap<>();
                    temp.put(entry.getKey(), newAssets);
                    filteredAssets.putAll(temp);
                }
            }
        }

        if (isEmpty) {
            searchListener.onSearchEmptyChanged(true);
        } else {
            searchListener.onSearchEmptyChanged(false);
        }

        refreshList(true);
    }

    /**
     * Resets to the full set, applies the text filter, then keeps only assets whose state fits the
     * scope: ACTIVE keeps ACTIVE and IDLE, INACTIVE keeps OFF, GPS_ERROR keeps GPS_ERROR.
     */
    public void filterByScope(ExpandableAssetListViewBase.SearchScope scope, String text) {
        HashMap<String, List<VAsset>> newAssetList = new HashMap<>();

        filteredAssets.clear();

        //Set filtered assets to original list
        filteredAssets.putAll(originalAssets);

        //Filter by text first
        filterByText(text);

        // ALL stops after the text filter.
        if (scope == ExpandableAssetListViewBase.SearchScope.ALL) {
            refreshList(true);
            return;
        }

        for (Map.Entry<String, List<VAsset>> entry : filteredAssets.entrySet()) {
            List<VAsset> assets = entry.getValue();
            List<VAsset> newAssets = new ArrayList<>();
            for (VAsset a : assets) {
                // The state comes from the asset VUser holds under the same plate, not from the
                // list entry.
                VAsset.AssetState state = VUser.getInstance().getAssetByName(a.getPlate()).getState();

                if (scope == ExpandableAssetListViewBase.SearchScope.ACTIVE && (state == VAsset.AssetState.ACTIVE || state == VAsset.AssetState.IDLE)) {
                    newAssets.add(a);
                } else if (scope == ExpandableAssetListViewBase.SearchScope.INACTIVE && state == VAsset.AssetState.OFF) {
                    newAssets.add(a);
                } else if (scope == ExpandableAssetListViewBase.SearchScope.GPS_ERROR && state == VAsset.AssetState.GPS_ERROR) {
                    newAssets.add(a);
                }
            }

            if (newAssets.size() > 0) {
                HashMap<String, List<VAsset>> temp = new HashMap<>();
                temp.put(entry.getKey(), newAssets);
                newAssetList.putAll(temp);
            }
        }

        // The scoped result is a new map, so a map given to setFilteredAssets is no longer the one
        // in use.
        filteredAssets = newAssetList;

        refreshList(true);
    }

    public void setCheckIconsVisible(boolean val) {
        this.checkIconsVisible = val;
    }

    public void refreshList(boolean isSearch) {
        // With isSearch true, all filtered groups are flattened into one list for onAssetsFiltered
        // before the redraw.
        if (isSearch) {
            List<VAsset> visibleAssets = new ArrayList<>();
            for (Map.Entry<String, List<VAsset>> entry : filteredAssets.entrySet()) {
                for (VAsset a : entry.getValue()) {
                    visibleAssets.add(a);
                }
            }

            if (searchListener != null) {
                searchListener.onAssetsFiltered(visibleAssets);
            }
        }

        // Calls the base method directly because the override below routes back here; calling the
        // override would loop.
        super.notifyDataSetChanged();
    }

    public void setSearchListener(SearchChangedListener listener) {
        this.searchListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up by group name, so positions follow groupNames order and read that group's
        // filtered list.
        return this.filteredAssets.get(this.groupNames.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        final VAsset asset = (VAsset) getChild(groupPosition, childPosition);

        String textForView = asset.getPlate();

        // The text is "plate - name" only when the display name is non-null, non-empty and differs
        // from the plate; plate 34AB12 with name Truck gives "34AB12 - Truck".
        if (!(asset.getDisplayName() == null || asset.getDisplayName().equals("") || asset.getDisplayName().equals(asset.getPlate()))) {
            textForView = String.format("%s - %s",  asset.getPlate(), asset.getDisplayName());
        }

        // Reuses a recycled row when the list offers one and inflates only otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_child_row, null);
        }

        TextView plateTextView = (TextView) convertView.findViewById(R.id.plateTextView);
        ImageView checkIcon = (ImageView) convertView.findViewById(R.id.checkIcon);
        checkIcon.setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        List<String> selectedKeys = Arrays.asList(VUser.getInstance().getSelectedAssetKeys());

        // The text before the first space is the plate in both formats, so "34AB12 - Truck" is
        // checked as "34AB12" against VUser's selected keys.
        if (selectedKeys.contains(textForView.split(" ")[0])) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
        }

        // Applied after the selection test so that turning check icons off wins over a selected
        // asset.
        if (!checkIconsVisible) {
            checkIcon.setVisibility(View.GONE);
        }

        plateTextView.setText(textForView);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (this.filteredAssets.get(this.groupNames.get(groupPosition)) != null) {
            return this.filteredAssets.get(this.groupNames.get(groupPosition)).size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupNames.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        String groupName = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_row, null);
        }

        // The parent of a group row is the expandable list itself; keeping it lets the arrow's
        // click handler expand or collapse this group.
        expandableListView = (ExpandableListView) viewGroup;

        TextView rowText = (TextView) convertView.findViewById(R.id.rowText);
        rowText.setTypeface(null, Typeface.BOLD);
        rowText.setText(groupName);

        TextView assetCount = (TextView) convertView.findViewById(R.id.assetCount);

        final ImageView expand = (ImageView) convertView.findViewById(R.id.expand);
        ImageView checkIcon = (ImageView) convertView.findViewById(R.id.checkIcon);

        expand.setColorFilter(convertView.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        final View finalConvertView = convertView;
        // The arrow is set on every bind because rows are reused: down for expanded, right for
        // collapsed.
        if (expandableListView.isGroupExpanded(groupPosition)) {
            expand.setImageDrawable(convertView.getResources().getDrawable(R.drawable.arrow_down));
        } else {
            expand.setImageDrawable(convertView.getResources().getDrawable(R.drawable.arrow_right));
        }

        // The handler toggles the group itself and swaps the arrow, using the position captured
        // when the row was bound.
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    expandableListView.collapseGroup(groupPosition);
                    expand.setImageDrawable(finalConvertView.getResources().getDrawable(R.drawable.arrow_right));
                } else {
                    expandableListView.expandGroup(groupPosition);
                    expand.setImageDrawable(finalConvertView.getResources().getDrawable(R.drawable.arrow_down));
                }
            }
        });

        VAssetGroup group = VUser.getInstance().getGroupByName(groupName);
        // Shows the group's selected count followed by the localized SELECTED string, such as "3 "
        // and that word.
        assetCount.setText(VUser.getInstance().countSelectedInGroup(group) + " " + context.getResources().getString(R.string.SELECTED));

        if (VUser.getInstance().isGroupFullySelected(group)) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
        }

        // With check icons off, the count is hidden and the check slot always shows the group
        // icon.
        if (checkIconsVisible) {
            assetCount.setVisibility(View.VISIBLE);
        } else {
            assetCount.setVisibility(View.GONE);
            checkIcon.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_car_group));
            checkIcon.setVisibility(View.VISIBLE);
        }

        checkIcon.setColorFilter(convertView.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        refreshList(false);
    }
}
