/*
 * A process-wide singleton holding the user's assets, groups, selection and observers. Assets and
 * groups are stored by id. The name-keyed maps and name sets are lazy views, rebuilt from the id
 * maps whenever they are null or empty; addAsset and addGroup discard them. Loading runs through
 * the static AssetOperation and AssetInfoOperation, which each new instance replaces. loadData
 * must run before refreshSelection, because it assigns the preferences that refreshSelection
 * reads.
 */
package com.allenia.mobile.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allenia.mobile.model.util.network.VUserNetworkHelper;
import com.allenia.mobile.model.util.observers.SelectionChangedObserver;
import com.allenia.mobile.model.util.runnable.AssetInfoOperation;
import com.allenia.mobile.model.util.runnable.AssetObserver;
import com.allenia.mobile.model.util.runnable.AssetOperation;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class VUser {

    /**
     * Static, but every VUser constructor recreates it, so observers added to the old operations
     * are no longer reached after reinitialize.
     */
    public static AssetOperation assetOperation;
    public static AssetInfoOperation assetInfoOperation;
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile VUser instance;
    private static final Object lock = new Object();
    public SharedPreferences preferences;
    private String customerCode;
    private VUserDashboardSummary dashboardSummary;
    private String selectedAssetKey;
    private Context context;
    private long selectedGroupId;
    private DateTime lastRefresh;
    private HashMap<Long, VAssetGroup> groupsById;
    private HashMap<Long, VAsset> assetsById;
    private HashMap<String, VAsset> assetsByName;
    private HashMap<String, VAssetGroup> groupsByName;
    /**
     * Keyed by plate. When empty, getVisibleAssets and getVisibleAssetKeys treat every asset as
     * visible.
     */
    private HashMap<String, VAsset> selectedAssets;
    private HashMap<String, VAsset> cachedAssets;
    private LinkedHashSet<String> assetNames;
    private LinkedHashSet<String> groupNames;
    private HashSet<AssetObserver> assetObservers;
    private HashMap<String, String> settings;
    private List<SelectionChangedObserver> selectionObservers = new ArrayList<>();
    private VAsset selectedAsset;

    private VUser() {
        VUserNetworkHelper.createRestAdapter();
        selectedGroupId = -1;
        groupsById = new HashMap<>();
        assetsById = new HashMap<>();
        selectedAssets = new HashMap<>();
        cachedAssets = new HashMap<>();
        assetObservers = new HashSet<>();
        settings = new HashMap<>();
        assetOperation = new AssetOperation();
        assetInfoOperation = new AssetInfoOperation();
    }

    /**
     * Nulls the name views so the lazy getters rebuild them. It also empties the selection and
     * cachedAssets, so adding any asset or group drops the current selection.
     */
    private void clearCaches() {
        groupNames = null;
        assetNames = null;
        groupsByName = null;
        assetsByName = null;
        selectedAssets = new HashMap<>();
        cachedAssets = new HashMap<>();
    }

    /**
     * Replaces the singleton with an empty one, keeping only the context and giving it a new
     * dashboard summary. It reads the old instance's context, so an instance must already exist.
     * Code holding the old instance keeps the old data.
     */
    public static void reinitialize() {
        synchronized (lock) {
            Context context = instance.getContext();
            instance = new VUser();
            instance.setContext(context);
            instance.setDashboardSummary(VUserDashboardSummary.createInstance());
        }
    }

    /**
     * The outer null test avoids taking the lock on later calls. The inner test, under the lock,
     * stops two threads from each creating an instance.
     */
    public static VUser getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new VUser();
            }
        }
        return instance;
    }

    public List<Long> getAssetIds() {
        // Ids of the selected assets, or of every asset when nothing is selected.
        HashMap<String, VAsset> assetsNames = getVisibleAssets();
        List<Long> assetIds = new ArrayList<>();
        for (VAsset assetObject : assetsNames.values())
            assetIds.add(assetObject.getAssetId());
        return assetIds;
    }

    public List<String> getSelectedAssetIds() {
        List<String> assetIdsArray = new ArrayList<>();
        for (Map.Entry<String, VAsset> entry : selectedAssets.entrySet())
            assetIdsArray.add(entry.getValue().getAssetId().toString());
        return assetIdsArray;
    }

    public HashMap<String, VAsset> getSelectedAssets() {
        return selectedAssets;
    }

    public HashMap<String, VAsset> getVisibleAssets() {

        if (selectedAssets.size() == 0)
            return getAssetsByName();

        return selectedAssets;
    }

    public String getSelectedAssetKey() {
        return selectedAssetKey;
    }

    /**
     * True when every plate in the group is selected. An empty group counts as fully selected.
     */
    public boolean isGroupFullySelected(VAssetGroup vAssetGroup) {
        for (String assetName : vAssetGroup.getAssets().keySet())
            if (!getSelectedAssets().containsKey(assetName)) return false;
        return true;
    }

    /**
     * Reports whether assetInfoOperation is updating; addAssetObserver uses this to decide whether
     * to call a new observer at once.
     */
    public boolean isAssetInfoReady() {
        return assetInfoOperation.isUpdating();
    }

    /**
     * preferences is assigned only here, from the context's application context, so setContext
     * must come first. A load already in progress is not started again.
     */
    public void loadData() {
        VUserNetworkHelper.createRestAdapter();

        preferences = SharedPreferenceManager.getPreferences(getInstance().getContext().getApplicationContext(), "data_sc_pref");
        if (!assetOperation.isInProgress()) {
            synchronized (VUser.this) {
                assetOperation.loadAssets();
            }
        }
    }

    /**
     * Asks for the groups and vehicles again; the observer hears when the load ends, and at once
     * if a load has already ended.
     */
    public void loadAssets(AssetObserver assetObserver) {
        addAssetOperationObserver(assetObserver);
        loadData();
    }

    public void removeAssetObserver(AssetObserver assetObserver) {
        assetObservers.remove(assetObserver);
    }

    public void removeAssetOperationObserver(AssetObserver assetObserver) {
        assetOperation.removeObserver(assetObserver);
    }

    public void removeAssetInfoObserver(AssetObserver assetInfoObserver) {
        assetInfoOperation.removeObserver(assetInfoObserver);
    }

    public void removeSelectionObserver(SelectionChangedObserver observer) {
        this.selectionObservers.remove(observer);
    }

    /**
     * A null asset or plate is skipped. An asset whose plate is already selected replaces the
     * earlier entry.
     */
    public void addSelectedAsset(VAsset asset) {
        if (asset != null && asset.getPlate() != null)
            this.selectedAssets.put(asset.getPlate(), asset);
    }

    public void addSelectedAssets(List<VAsset> array) {
        for (VAsset asset : array) {
            if (asset != null && asset.getPlate() != null)
                this.selectedAssets.put(asset.getPlate(), asset);
        }
    }

    /**
     * Adds assets exactly as addSelectedAssets does, whatever the group argument.
     */
    public void addAllSelectedAssets(List<VAsset> array, boolean group) {
        for (VAsset asset : array) {
            if (asset != null && asset.getPlate() != null)
                this.selectedAssets.put(asset.getPlate(), asset);
        }
    }

    /**
     * Calls the dashboard summary observers first, then the asset observers (posted to the main
     * thread), then possibly an info fetch, then the selection observers on this thread. The first
     * call sets lastRefresh to now, so unless forced it fetches nothing. A call 150000 ms after
     * the last fetch passes the two-minute test.
     */
    public void refreshSelection(boolean force) {
        getInstance().getDashboardSummary().notifyObservers();
        getInstance().notifyAssetObservers(false, null);

        if (lastRefresh == null)
            lastRefresh = new DateTime();

        // Asset info is fetched again only when forced or at least two minutes after the last fetch
        boolean timeClear = force || new DateTime().minus(lastRefresh.getMillis()).getMillis() >= 120000;

        // A fetch also needs the user_type preference to be true and at most 2000 visible keys.
        // lastRefresh moves only when a fetch is actually issued; above the limit, a toast is
        // shown instead.
        if (preferences.getBoolean("user_type", false) && timeClear)
            if (getInstance().getVisibleAssetKeys() != null) {
                if (getInstance().getVisibleAssetKeys().length <= 2000) {
                    lastRefresh = new DateTime();
                    synchronized (VUser.this) {
                        assetInfoOperation.fetchInfo();
                    }
                } else {
                    Toast.makeText(getInstance().context, "Limitin üzerinde araç seçtiniz lütfen en fazla 200 araç seçiniz", Toast.LENGTH_LONG).show();
                }
            }

        for (SelectionChangedObserver observer : selectionObservers)
            observer.onSelectionChanged();
    }

    /**
     * Returns the asset previously stored under that id, or null. Unlike addAsset, it leaves the
     * name caches and selection alone.
     */
    public VAsset putAssetById(VAsset asset) {
        return this.assetsById.put(asset.getAssetId(), asset);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDashboardSummary(VUserDashboardSummary vUserDashboardSummary) {
        this.dashboardSummary = vUserDashboardSummary;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setSelectedAsset(VAsset vAsset) {
        this.selectedAsset = vAsset;
    }

    public void setSelectedAssetKey(String key) {
        this.selectedAssetKey = key;
    }

    /**
     * Posts to the main looper so observers run on the UI thread even when this is called from a
     * background thread. The set is read when the post runs, not when it is queued.
     */
    public void notifyAssetObservers(final boolean hasError, final String errorMessage) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iterator = assetObservers.iterator();
                while (iterator.hasNext()) {
                    AssetObserver observer = (AssetObserver) iterator.next();
                    observer.onUpdateResult(hasError, errorMessage);
                }
            }
        });
    }

    public void addAsset(VAsset asset) {
        clearCaches();
        assetsById.put(asset.getAssetId(), asset);
    }

    public void addGroup(VAssetGroup group) {
        clearCaches();
        groupsById.put(group.getId(), group);
    }

    public void addAssetOperationObserver(AssetObserver assetObserver) {
        assetOperation.addObserver(assetObserver);
    }

    public void addAssetInfoObserver(AssetObserver assetObserver) {
        assetInfoOperation.addObserver(assetObserver);
    }

    /**
     * While info is updating, the observer is called at once, synchronously, before being added.
     * After that it is also called on every later notifyAssetObservers.
     */
    public void addAssetObserver(AssetObserver assetObserver) {
        if (this.isAssetInfoReady())
            assetObserver.onUpdateResult(false, null);
        assetObservers.add(assetObserver);
    }

    public void addSelectionObserver(SelectionChangedObserver observer) {
        selectionObservers.add(observer);
    }

    public void removeSelectedAsset(VAsset vAsset) {
        selectedAssets.remove(vAsset.getPlate());
    }

    public void clearSelectedAssets() {
        selectedAssets.clear();
    }

    public void removeSelectedAssets(List<VAsset> assets) {
        for (VAsset vAsset : assets) {
            if (vAsset != null && vAsset.getPlate() != null)
                selectedAssets.remove(vAsset.getPlate());
        }
    }

    public VAsset getAssetById(Long assetId) {
        return this.assetsById.get(assetId);
    }

    public VAsset getAssetByName(String assetName) {
        return getAssetsByName().get(assetName);
    }

    public VAssetGroup getGroupById(Long groupId) {
        return this.groupsById.get(groupId);
    }

    public VAssetGroup getGroupByName(String s) {
        return getGroupsByName().get(s);
    }

    /**
     * Labels of all groups, built once and reused until cleared. Duplicate labels collapse into
     * one entry, and the order follows the HashMap's iteration, not the order in which groups were
     * added.
     */
    public HashSet<String> getGroupNames() {
        if (this.groupNames == null || this.groupNames.size() == 0) {
            this.groupNames = new LinkedHashSet<>();
            for (VAssetGroup group : this.groupsById.values())
                this.groupNames.add(group.getLabel());
        }

        return this.groupNames;
    }

    /**
     * When groups share a label, only the last one iterated is kept.
     */
    public HashMap<String, VAssetGroup> getGroupsByName() {
        if (groupsByName == null || groupsByName.size() == 0) {
            groupsByName = new HashMap<>();
            for (VAssetGroup group : this.groupsById.values())
                groupsByName.put(group.getLabel(), group);
        }
        return this.groupsByName;
    }

    public HashSet<String> getAssetNames() {
        if (this.assetNames == null || this.assetNames.size() == 0) {
            this.assetNames = new LinkedHashSet<>();
            for (VAsset asset : this.assetsById.values())
                this.assetNames.add(asset.getPlate());
        }
        return this.assetNames;
    }

    /**
     * Same lazy rule, keyed by plate; when plates repeat, only the last asset iterated is kept. An
     * empty map counts as unbuilt, so it is rebuilt on every call while there are no assets.
     */
    public HashMap<String, VAsset> getAssetsByName() {
        if (assetsByName == null || assetsByName.size() == 0) {
            assetsByName = new HashMap<>();
            for (VAsset asset : this.assetsById.values())
                assetsByName.put(asset.getPlate(), asset);
        }
        return this.assetsByName;
    }

    public Context getContext() {
        return context;
    }

    public VUserDashboardSummary getDashboardSummary() {
        return dashboardSummary;
    }

    public HashMap<String, String> getSettings() {
        return settings;
    }

    public VAsset getSelectedAsset() {
        return selectedAsset;
    }

    public String[] getSelectedAssetKeys() {
        Set<String> keys = selectedAssets.keySet();
        return keys.toArray(new String[0]);
    }

    /**
     * Counts the group's plates that are in the selection; an empty group gives 0.
     */
    public int countSelectedInGroup(VAssetGroup vAssetGroup) {
        int size = 0;
        for (String assetName : vAssetGroup.getAssets().keySet())
            if (getSelectedAssets().containsKey(assetName)) size += 1;
        return size;
    }

    /**
     * Plates of the selection, or of all assets when nothing is selected. refreshSelection
     * compares this array's length with its limit.
     */
    public String[] getVisibleAssetKeys() {
        if (selectedAssets.size() == 0)
            return this.getAssetNames().toArray(new String[0]);
        else
            return this.getSelectedAssetKeys();
    }


}
