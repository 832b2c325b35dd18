/*
 * Renders each child row of the asset list as a detail card. The plate of the listed asset is used
 * to fetch the current asset from the VUser singleton. That asset's name, plate, speed, address,
 * last connection time and ignition state then fill a recycled or newly inflated row. The base
 * ExpandableListAdapter supplies the groups, the children and the context.
 */
package com.allenia.mobile.util.asset.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.opet.R;

import java.util.HashMap;
import java.util.List;

public class AssetDetailExpandableListAdapter extends ExpandableListAdapter {

  public AssetDetailExpandableListAdapter(Context context, List< String > groupList, HashMap< String, List< VAsset > > assetsByGroup) {
    super(context, groupList, assetsByGroup);
    // Turns off the base adapter's check icons for every row this adapter renders.
    this.setCheckIconsVisible(false);
  }

  @Override
  public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    VAsset listedAsset = (VAsset) getChild(groupPosition, childPosition);

    String plate = listedAsset.getPlate();
    // Values shown come from the asset VUser holds under this plate, not from the listed object
    // itself.
    VAsset assetDetails = VUser.getInstance().getAssetByName(plate);
    // A row view is inflated only when the list offers none to recycle; otherwise the recycled row
    // is rebound field by field below.
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.expandable_asset_detail_child_row, null);
    }

    ImageView carIcon = (ImageView) convertView.findViewById(R.id.carIcon);
    // Both icons are tinted with the primary color on every bind, so a recycled row never keeps
    // another tint.
    carIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
    ImageView speedImageView = (ImageView) convertView.findViewById(R.id.speedIcon);
    speedImageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP);
    TextView plateTextView = (TextView) convertView.findViewById(R.id.plateTextView);
    TextView speedTextView = (TextView) convertView.findViewById(R.id.speedTextView);
    TextView addressTextView = (TextView) convertView.findViewById(R.id.addressTextView);
    TextView dateTextView = (TextView) convertView.findViewById(R.id.lastConnectionDateTextView);
    TextView name = (TextView) convertView.findViewById(R.id.nameText);
    ImageView ignitionImageView  = (ImageView) convertView.findViewById(R.id.ignitionImageView);

    // A null display name becomes an empty string, so a recycled row doesn't keep the previous
    // asset's name.
    String displayName = (assetDetails.getDisplayName() != null) ? assetDetails.getDisplayName() : "";
    name.setText(displayName);
    plateTextView.setText(assetDetails.getPlate());

    speedTextView.setText(assetDetails.getSpeed() + " " + context.getResources().getString(R.string.KILOMETERS_PER_HOUR));

    // A null address shows the TOO_MANY_ASSETS text instead.
    addressTextView.setText((assetDetails.getAddress() == null ? context.getResources().getString(R.string.TOO_MANY_ASSETS):assetDetails.getAddress()));
    // The last connection time is formatted as dd.MM.yyyy HH:mm, and a null time clears the field.
    dateTextView.setText((assetDetails.getLastConnection() != null ? assetDetails.getLastConnection().toString("dd.MM.yyyy HH:mm") : ""));

    // A null state and GPS_ERROR both show the red key tinted black. mutate() gives this drawable
    // its own state, so the black tint doesn't reach other views that use the same red key.
    if (assetDetails.getState() == null) {
      ignitionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_key_red));
      ignitionImageView.getDrawable().mutate()
              .setColorFilter(ContextCompat.getColor(context, android.R.color.black),
                      PorterDuff.Mode.SRC_ATOP);
    } else {
      // ACTIVE, IDLE and OFF map to the green, yellow and red keys without a tint. A state
      // matching no case leaves the drawable the row last had.
      switch (assetDetails.getState()) {
        case ACTIVE:
          ignitionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_key_green));
          break;
        case IDLE:
          ignitionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_key_yellow));
          break;
        case OFF:
          ignitionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_key_red));
          break;
        case GPS_ERROR:
          ignitionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_key_red));
          ignitionImageView.getDrawable().mutate()
                  .setColorFilter(ContextCompat.getColor(context, android.R.color.black),
                          PorterDuff.Mode.SRC_ATOP);
          break;
      }
    }

    return convertView;
  }

}
