/*
 * Backs fragments that list assets under expandable group headers, with a search box and four
 * scope buttons. loadData copies groups and their assets from the VUser singleton, builds the
 * subclass's adapter and binds it. Typed text then goes to the adapter's filterByText and button
 * clicks to filterByScope, and the adapter reports empty results back through
 * onSearchEmptyChanged. Data is reloaded whenever the fragment becomes visible and the list view
 * exists.
 */
package com.allenia.mobile.util.asset.list;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.observers.SelectionChangedObserver;
import com.allenia.opet.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ExpandableAssetListViewBase extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SearchChangedListener {
  protected View rootView;
  protected SearchView searchView;
  /**
   * Holds the last typed or submitted text and is passed along on scope clicks so the text filter
   * persists. It stays null until the first query event.
   */
  private String searchQuery;
  protected ExpandableListView expandableListView;
  protected TextView emptyTextView;
  protected ExpandableListAdapter adapter;
  protected List<String> groupList;
  protected HashMap<String, List<VAsset>> assetsByGroup;
  protected HashMap<String, VAsset> assetsByPlate;
  /**
   * Indices of groups found expanded when loadData last ran; restoreExpandedState re-expands them.
   */
  protected ArrayList<Integer> expandedGroups;
  protected Button searchAllButton;
  protected ImageButton searchActiveButton;
  protected ImageButton searchInactiveButton;
  protected ImageButton searchGpsErrorButton;
  /**
   * restoreExpandedState selects this group and child pair; both start at 0, the first child of
   * the first group.
   */
  protected int selectedGroup = 0;
  protected int selectedChild = 0;
  protected SelectionChangedObserver selectionObserver;

  private void collapseAllGroups() {
    if (adapter != null) {
      int count = adapter.getGroupCount();
      for (int i = 0; i < count; i++) {
        if (expandableListView != null) {
          expandableListView.collapseGroup(i);
        }
      }
    }
  }

  /**
   * All four buttons share one listener, which maps the clicked view to a SearchScope, moves the
   * highlight to that button and reapplies searchQuery under that scope.
   */
  private void setupSearchButtons() {
    searchAllButton = (Button) rootView.findViewById(R.id.search_all);
    searchActiveButton = (ImageButton) rootView.findViewById(R.id.search_active);
    searchInactiveButton = (ImageButton) rootView.findViewById(R.id.search_inactive);
    searchGpsErrorButton = (ImageButton) rootView.findViewById(R.id.search_gps_error);

    // Initial highlight
    highlightButton(searchAllButton);
    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clearButtonHighlights();
        SearchScope scope = SearchScope.ALL;

        if (v == searchAllButton) {
          scope = SearchScope.ALL;
        } else if (v == searchActiveButton) {
          scope = SearchScope.ACTIVE;
        } else if (v == searchInactiveButton) {
          scope = SearchScope.INACTIVE;
        } else if (v == searchGpsErrorButton) {
          scope = SearchScope.GPS_ERROR;
        }
        highlightButton(v);

        // Scope filtering needs an adapter, which loadData creates.
        adapter.filterByScope(scope, searchQuery);
      }
    };

    searchAllButton.setOnClickListener(listener);
    searchActiveButton.setOnClickListener(listener);
    searchInactiveButton.setOnClickListener(listener);
    searchGpsErrorButton.setOnClickListener(listener);

  }

  /**
   * Unlike collapseAllGroups, this doesn't check expandableListView for null, so it expects the
   * list view to be set whenever an adapter exists.
   */
  private void expandAllGroups() {
    if (adapter != null) {
      int count = adapter.getGroupCount();
      for (int i = 0; i < count; i++) {
        expandableListView.expandGroup(i);
      }
    }
  }

  private void clearButtonHighlights() {
    searchAllButton.getBackground().clearColorFilter();
    searchActiveButton.getBackground().clearColorFilter();
    searchInactiveButton.getBackground().clearColorFilter();
    searchGpsErrorButton.getBackground().clearColorFilter();
  }

  private void highlightButton(View button) {
    // Clearing all four buttons first leaves exactly one highlighted. The tint color is read
    // through the VUser singleton's context.
    clearButtonHighlights();
    button.getBackground().setColorFilter(ContextCompat.getColor(VUser.getInstance().getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Refreshes rows when the global selection changes; removed in onDestroy so the fragment is not kept
    // alive after teardown.
    selectionObserver = new SelectionChangedObserver() {
      @Override
      public void onSelectionChanged() {
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    };
    VUser.getInstance().addSelectionObserver(selectionObserver);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // setupSearchView looks up views in rootView before any subclass hook runs, so rootView must
    // already be assigned when onCreateView starts.
    setupSearchView();
    initListView();
    initViews();
    setupSearchButtons();
    super.onCreateView(inflater, container, savedInstanceState);
    return rootView;
  }

  @Override
  public void onDestroy() {
    VUser.getInstance().removeSelectionObserver(selectionObserver);
    super.onDestroy();
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // A visibility hint that arrives before the list view exists loads nothing.
    if (isVisibleToUser && expandableListView != null) {
      loadData();
    }
  }

  protected void setupSearchView() {
    SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    searchView = (SearchView) rootView.findViewById(R.id.expandableSearch);
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
    searchView.setQueryHint(getResources().getString(R.string.SEARCH_TEXT));
    searchView.setIconifiedByDefault(false);
    searchView.setIconified(true);
    searchView.setOnQueryTextListener(this);
    searchView.setFocusableInTouchMode(true);
    searchView.setOnCloseListener(this);
  }

  /**
   * The adapter calls this through setSearchListener to swap the list for the empty-state text
   * when filtering leaves no rows.
   */
  @Override
  public void onSearchEmptyChanged(boolean empty) {
    expandableListView.setVisibility(empty ? View.GONE : View.VISIBLE);
    emptyTextView.setVisibility(empty ? View.VISIBLE : View.GONE);
  }

  /**
   * Saved indices that can no longer be expanded, for example after the group count shrinks, are
   * skipped. The final call expands the selected group if needed.
   */
  public void restoreExpandedState() {
    if(expandedGroups != null) {
      for(int i = 0, count = expandedGroups.size(); i < count; i++) {
        if(expandableListView != null) {
          try {
            expandableListView.expandGroup(expandedGroups.get(i));
          } catch(Exception e) {
            // ignored
          }
        }
      }
    }
    this.expandableListView.setSelectedChild(selectedGroup, selectedChild, true);
  }

  protected void loadData() {
    groupList = new ArrayList<>();
    assetsByGroup = new HashMap<>();

    // Groups follow the order of getGroupNames. Each group's map values are copied, in HashMap
    // iteration order, into a new list.
    for (String groupName : VUser.getInstance().getGroupNames()) {
      List<VAsset> assets = new ArrayList<>();
      groupList.add(groupName);
      // assetsByPlate ends up holding only the last group's assets.
      assetsByPlate = VUser.getInstance().getGroupByName(groupName).getAssets();
      for (VAsset asset : assetsByPlate.values()) {
        assets.add(asset);
      }
      assetsByGroup.put(groupName, assets);
    }
    // saveExpandedGroups reads the adapter still bound to the list view, before the new one
    // replaces it. If groups 0 and 2 were open, they reopen after rebinding.
    adapter = createAdapter();
    adapter.setSearchListener(this);
    expandedGroups = new ArrayList<>();
    saveExpandedGroups();

    if (expandableListView != null) {
      expandableListView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
      restoreExpandedState();
    }
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    searchQuery = newText;
    // An empty query collapses every group, and any other text expands them all so matches are
    // visible.
    if (newText.equals("")) {
      collapseAllGroups();
    } else {
      expandAllGroups();
    }
    if (adapter != null) {
      adapter.filterByText(newText);
    }
    highlightButton(searchAllButton);
    // Returning false leaves the SearchView's default handling in place.
    return false;
  }

  /**
   * Appends to expandedGroups without clearing it, so loadData creates a fresh list before calling
   * this.
   */
  public void saveExpandedGroups() {
    if (expandableListView != null && expandableListView.getExpandableListAdapter() != null) {
      int groupCount = expandableListView.getExpandableListAdapter().getGroupCount();
      for(int i = 0; i < groupCount; i++) {
        if(expandableListView.isGroupExpanded(i)) {
          expandedGroups.add(i);
        }
      }
    }

  }


  @Override
  public boolean onQueryTextSubmit(String query) {
    searchQuery = query;

    if (adapter != null) {
      adapter.filterByText(query);
    }

    highlightButton(searchAllButton);
    expandAllGroups();
    return false;
  }


  @Override
  public boolean onClose() {
    // Resets the adapter to the full assetsByGroup. searchQuery keeps its last value, so a later
    // scope click still applies it.
    if (adapter != null) {
      adapter.filterByText("");
      adapter.setFilteredAssets(assetsByGroup);
      collapseAllGroups();
    }
    return false;
  }

  @Override
  public void onAssetsFiltered(List<VAsset> assets) {
  }


  /**
   * Subclass hooks called from onCreateView between setupSearchView and setupSearchButtons;
   * createAdapter runs on every loadData.
   */
  protected abstract void initViews();

  protected abstract void initListView();

  protected abstract ExpandableListAdapter createAdapter();


  public enum SearchScope {
    ALL,
    ACTIVE,
    INACTIVE,
    GPS_ERROR
  }
}
