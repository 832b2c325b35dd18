/*
 * Holds one asset group's descriptive fields and its assets keyed by plate. getOrUpdate refreshes
 * the group registered in VUser under the response id. If none exists, it creates and registers
 * one, which clears VUser's name caches and selection.
 */
package com.allenia.mobile.model;

import com.garrevo.common.api.responses.fm.AssetGroupResponse;

import java.util.HashMap;

public class VAssetGroup {

    private String name, label, description, color;
    private long id;
    private HashMap<String, VAsset> assets = new HashMap<>();

    private VAssetGroup(AssetGroupResponse asset) {
        updateFromResponse(asset);
    }

    public static VAssetGroup getOrUpdate(AssetGroupResponse response) {
        VAssetGroup group = VUser.getInstance().getGroupById(response.id);
        if (group != null)
            group.updateFromResponse(response);
        else {
            group = new VAssetGroup(response);
            VUser.getInstance().addGroup(group);
        }

        return group;
    }

    private void updateFromResponse(AssetGroupResponse response) {
        this.name = response.name;
        this.id = response.id;
        this.label = response.label;
        this.description = response.description;
        this.color = response.color;
    }

    /**
     * Keyed by plate, so an asset with the same plate replaces the earlier one. getAssets returns
     * this same live map without the lock.
     */
    public synchronized void addAsset(VAsset asset) {
        assets.put(asset.getPlate(), asset);
    }

    public HashMap<String, VAsset> getAssets() {
        return assets;
    }

    public String getLabel() {
        return label;
    }

    public long getId() {
        return id;
    }

}
