package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allenia.mobile.api.model.response.DashboardSummaryResponse;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.main.drawer.FragmentDrawer;
import com.allenia.mobile.modules.main.drawer.NavigationDrawerAdapter;
import com.allenia.mobile.modules.main.root.RootActivity;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.util.asset.list.ExpandableListAdapter;
import com.allenia.opet.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** J7 asset list and J8 drawer selection, against the stand-in fleet server. */
public class AssetListTest extends FleetAppTest {

    /**
     * The asset list is the pager's second page, index 1.
     */
    private static View assetPage(RootActivity root) {
        ViewPager pager = root.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    private static ExpandableListAdapter adapter(ExpandableListView list) {
        return (ExpandableListAdapter) list.getExpandableListAdapter();
    }

    /**
     * Group positions follow the adapter's order, so groups are found by label. An unknown label
     * fails the test.
     */
    private static int group(ExpandableListView list, String label) {
        for (int g = 0; g < adapter(list).getGroupCount(); g++) {
            if (adapter(list).getGroup(g).equals(label)) {
                return g;
            }
        }
        throw new AssertionError("no group " + label);
    }

    /** The plates the list shows, as "GROUP:PLATE" sorted. */
    private static String shown(ExpandableListView list) {
        Set<String> plates = new TreeSet<>();
        ExpandableListAdapter adapter = adapter(list);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                plates.add(adapter.getGroup(g) + ":" + ((VAsset) adapter.getChild(g, c)).getPlate());
            }
        }
        return String.join(" ", plates);
    }

    @Test
    public void listShowsTheGroupsAndOpensTheTappedVehicle() {
        RootActivity root = MainScreenTest.openMainScreen();
        ExpandableListView list = assetPage(root).findViewById(R.id.reportExpandable);
        assertEquals("ANK:06GHI56 ANK:06JKL78 IST:34ABC12 IST:34DEF34", shown(list));

        int group = group(list, "ANK");
        list.expandGroup(group);
        // Child order within a group is not fixed, so the position of 06GHI56 is looked up.
        int child = ((VAsset) adapter(list).getChild(group, 0)).getPlate().equals("06GHI56") ? 0 : 1;
        View row = adapter(list).getChildView(group, child, false, null, list);
        // performItemClick takes the flat position, which counts the group headers and expanded
        // children above the row.
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);

        assertEquals(SingleAssetRootActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertEquals("06GHI56", VUser.getInstance().getSelectedAsset().getPlate());
    }

    @Test
    public void textSearchAndScopesNarrowTheList() {
        RootActivity root = MainScreenTest.openMainScreen();
        // The scope filters below depend on the asset info, so the test waits for it to load.
        waitFor("the asset info", () -> VUser.getInstance().isAssetInfoReady());
        View page = assetPage(root);
        ExpandableListView list = page.findViewById(R.id.reportExpandable);
        SearchView search = page.findViewById(R.id.expandableSearch);

        // "tanker" matches both IST vehicles by more than their plate. "06g" matches a plate
        // regardless of case.
        search.setQuery("tanker", false);
        assertEquals("IST:34ABC12 IST:34DEF34", shown(list));
        search.setQuery("06g", false);
        assertEquals("ANK:06GHI56", shown(list));

        // The query is cleared first, so only the scope narrows the list.
        search.setQuery("", false);
        page.findViewById(R.id.search_active).performClick();
        assertEquals("IST:34ABC12 IST:34DEF34", shown(list));
        page.findViewById(R.id.search_inactive).performClick();
        assertEquals("ANK:06GHI56", shown(list));
        page.findViewById(R.id.search_gps_error).performClick();
        assertEquals("ANK:06JKL78", shown(list));
        page.findViewById(R.id.search_all).performClick();
        assertEquals("ANK:06GHI56 ANK:06JKL78 IST:34ABC12 IST:34DEF34", shown(list));
    }

    @Test
    public void drawerSelectionNarrowsTheDashboardAndSummary() {
        RootActivity root = MainScreenTest.openMainScreen();
        FragmentDrawer drawer = (FragmentDrawer) root.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        ExpandableListView list = drawer.getView().findViewById(R.id.drawerExpandable);
        // The drawer fills its list asynchronously. Two groups mean it has loaded.
        waitFor("the drawer list", () -> list.getExpandableListAdapter() != null && adapter(list).getGroupCount() == 2);
        List<DashboardSummaryResponse> summaries = new ArrayList<>();
        // Records every summary published, so the test can wait for the one that follows the
        // selection.
        VUser.getInstance().getDashboardSummary().addObserver(summaries::add);

        DrawerLayout layout = root.findViewById(R.id.drawer_layout);
        // With false, the drawer opens and closes without animation, so no frames need to run.
        layout.openDrawer(GravityCompat.START, false);
        int group = group(list, "IST");
        View row = adapter(list).getGroupView(group, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        layout.closeDrawer(GravityCompat.START, false);

        assertEquals("[34ABC12, 34DEF34]", new TreeSet<>(VUser.getInstance().getVisibleAssets().keySet()).toString());
        // Earlier summaries may cover the whole fleet. The last one must hold exactly the two
        // selected vehicles.
        waitFor("the summary of the selection", () -> !summaries.isEmpty() && summaries.get(summaries.size() - 1).items.size() == 2);
        View status = DashboardTest.widget(root, 0);
        // Active, idle and inactive counts of the selection: one, one and none.
        waitFor("the status of the selection", () -> "1 1 0".equals(DashboardTest.text(status, R.id.activeAssetValue) + " "
                + DashboardTest.text(status, R.id.idleAssetValue) + " " + DashboardTest.text(status, R.id.inactiveAssetValue)));
    }

    @Test
    public void drawerMenuAdapterMakesItsRows() {
        // A bare RecyclerView is enough as parent for createViewHolder, and no activity needs to
        // start.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        RecyclerView.Adapter<?> adapter = new NavigationDrawerAdapter();
        assertNotNull(adapter.createViewHolder(list, 0).itemView.findViewById(R.id.title));
    }
}
