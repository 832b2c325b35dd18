/*
 * Shows the details of one vehicle asset: its fields, a map centred on it, today's start time and
 * distance, and two remote switches (engine and buzzer) that send control commands. The host hands
 * the asset in through bindAsset at any time. bindAsset always stores it but draws only after
 * onCreateView has set viewCreated, and onCreateView ends by calling bindAsset with whatever was
 * stored. A switch tap goes through confirmDeviceControl, a confirmation dialog and an update
 * request. After that, refreshDeviceControls reads the real device state back into the switches.
 * Each network callback that touches the switches first checks isAdded.
 */
package com.allenia.mobile.modules.singleasset.tab.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.allenia.mobile.api.model.interfaces.DeviceControlInterface;
import com.allenia.mobile.api.model.request.DeviceControlRequest;
import com.allenia.mobile.api.model.response.DeviceControlResponse;
import com.allenia.mobile.api.model.response.DeviceControlUpdateResponse;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.modules.singleasset.SingleAssetRootActivity;
import com.allenia.mobile.modules.singleasset.StreetViewActivity;
import com.allenia.mobile.modules.singleasset.tab.reports.ReportActivity;
import com.allenia.mobile.network.interfaces.AssetDailyInterface;
import com.allenia.mobile.util.map.VFleetMapFragment;
import com.allenia.opet.R;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.api.interfaces.fm.MapReadyObserver;
import com.garrevo.common.api.models.fm.AssetDailyModel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AssetDetailFragment extends Fragment {

    private LinearLayout assetDetailLayout;
    private LinearLayout firstRowLayout;

    private TextView lastConnectionDateView;
    private TextView addressView;
    private TextView nameView;
    private TextView assetIdentityView;
    private TextView speedView;
    private TextView odometerView;
    private TextView temperature1View;
    private TextView temperature2View;
    private TextView humidity1View;
    private TextView humidity2View;
    private TextView startTimeView;
    private TextView lastKmView;
    private TextView activeTimeView;
    private TextView idleTimeView;
    private TextView fuelView;
    private TextView alertView;

    private LinearLayout sensorLayout;
    private Switch engineSwitch;
    private Switch buzzerSwitch;

    private ImageView keyIconView;

    private VFleetMapFragment mapFragment;

    private View rootView;

    private VAsset asset;
    /**
     * Starts true so that the first drawing bind queries the switch states. refreshDeviceControls
     * clears it as its first step, so later binds do not query again. After that, the switches are
     * refreshed only after a dialog outcome or a command result.
     */
    private boolean needsStatusRefresh = true;
    /**
     * Becomes true at the end of onCreateView. Until then, bindAsset only stores the asset,
     * because the views and the map fragment are not looked up yet.
     */
    private boolean viewCreated = false;

    /**
     * Runs once the map is ready. It centres on the asset at a fixed zoom of 13.5 and keeps the
     * current tilt and bearing. moveCamera jumps there with no animation. Nothing happens if the
     * fragment is detached, or if no asset or cluster item is present yet.
     */
    private MapReadyObserver mapReadyObserver = new MapReadyObserver() {

        @Override
        public void onMapReady() {
            if ( getActivity() != null) {
               if (asset != null && asset.getClusterItem() != null) {

                   mapFragment.loadAssets();

                   CameraPosition position = new CameraPosition(asset.getClusterItem().getPosition(), 13.5f,
                           mapFragment.googleMap.getCameraPosition().tilt, mapFragment.googleMap.getCameraPosition().bearing);
                   mapFragment.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
               }
            }
        }
    };


    /**
     * Asks the user to confirm a command before sending it. controlCode is "ENGINE" or "BUZZER",
     * and controlStatus is "ON" or "OFF", taken from the switch state after the tap. One listener
     * serves both dialog buttons and tells them apart by the which argument.
     */
    private void confirmDeviceControl(final String controlCode, final String controlStatus) {


        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        final RestAdapter retrofit = VApiHelper.getInstance().createRestAdapter();

                        DeviceControlRequest deviceControlRequest = new DeviceControlRequest();
                        deviceControlRequest.assetId = asset.getAssetId();
                        deviceControlRequest.controlCode = controlCode;
                        deviceControlRequest.controlStatus = controlStatus;

                        // The update call sends the asset id, code and status together. The switch
                        // has already flipped on screen, so only a later refreshDeviceControls
                        // brings it back in line with what the device reports.
                        retrofit.create(DeviceControlInterface.class).deviceControlUpdate(deviceControlRequest, new Callback<DeviceControlUpdateResponse>() {
                            @Override
                            public void success(DeviceControlUpdateResponse deviceControlUpdateResponse, Response response) {
                                if (!isAdded()) {
                                    return;
                                }

                                // A missing or empty messageRef is shown as an unknown error.
                                // There is no return, so the delayed refresh below is still
                                // scheduled and the switch is corrected from the device's reported
                                // state.
                                if (deviceControlUpdateResponse.messageRef == null || deviceControlUpdateResponse.messageRef.length() == 0) {
                                    Toast.makeText(VUser.getInstance().getContext(), VUser.getInstance().getContext().getString(R.string.UNKNOWN_ERROR), Toast.LENGTH_SHORT).show();
                                }

                                // Re-read the device state once the command has had time to apply
                                Handler handler = new Handler();
                                // The delayed refresh is not cancelled if the fragment goes away.
                                // refreshDeviceControls itself checks isAdded() before touching the
                                // switches.
                                handler.postDelayed(new Runnable() {
                                    // Fires 10000 ms (10 s) after a successful update response.
                                    @Override
                                    public void run() {
                                        refreshDeviceControls();
                                    }
                                }, 10000);
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // On a failed send, the error is shown and the state is re-read at
                                // once, so the switch returns to the device's actual state instead
                                // of the value the user tapped.
                                if (isAdded()) {
                                    Toast.makeText(VUser.getInstance().getContext(), retrofitError.getMessage(), Toast.LENGTH_SHORT).show();
                                    refreshDeviceControls();
                                }
                            }
                        });

                        break;

                    // Cancel re-reads the state, which undoes the flip the switch made when it was
                    // tapped.
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Dismissing the dialog without either button re-reads the state too (see
                        // the cancel listener below).
                        refreshDeviceControls();
                        break;
                }
            }
        };
        // The dialog is built on getActivity(). It is only reached from a switch tap on this
        // fragment's view, so an activity is attached at that point.
        new AlertDialog.Builder(getActivity())
                .setMessage(VUser.getInstance().getContext().getString(R.string.ARE_YOU_SURE))
                .setPositiveButton(getActivity().getResources().getString(android.R.string.ok), listener)
                .setNegativeButton(getActivity().getResources().getString(android.R.string.cancel), listener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        refreshDeviceControls();
                    }
                }).show();
    }


    /**
     * Sends two independent read requests, ENGINE and then BUZZER, through one adapter. Their
     * responses can arrive in either order, and each one updates only its own switch and label.
     * Only the status string "1" checks a switch. "0", "-1", null and any other value leave it
     * unchecked.
     */
    private void refreshDeviceControls() {
        // Cleared before the requests go out, so a bindAsset that arrives while they are in flight
        // does not start a second pair.
        needsStatusRefresh = false;

        final RestAdapter retrofit = VApiHelper.getInstance().createRestAdapter();

        DeviceControlRequest deviceControlRequest = new DeviceControlRequest();
        deviceControlRequest.assetId = asset.getAssetId();
        deviceControlRequest.controlCode = "ENGINE";
        // No status is sent. This call reads the current state, and its response fills the switch.
        deviceControlRequest.controlStatus = null;

        retrofit.create(DeviceControlInterface.class).deviceControl(deviceControlRequest, new Callback<DeviceControlResponse>() {
            @Override
            public void success(DeviceControlResponse deviceControlResponse, Response response) {
                if (isAdded()) {
                    // Example: status "1" checks the switch and sets the text ENGINE_ON, while "0"
                    // unchecks it and sets ENGINE_OFF. setChecked does not fire the click
                    // listener, so this update never opens the confirmation dialog.
                    if ("-1".equals(deviceControlResponse.status)) {
                        engineSwitch.setChecked(false);
                    } else if ("0".equals(deviceControlResponse.status)) {
                        engineSwitch.setChecked(false);
                    } else if ("1".equals(deviceControlResponse.status)) {
                        engineSwitch.setChecked(true);
                    } else {
                        engineSwitch.setChecked(false);
                    }

                    if (engineSwitch.isChecked()) {
                        engineSwitch.setText(getResources().getString(R.string.ENGINE_ON));
                    }
                    else {
                        engineSwitch.setText(getResources().getString(R.string.ENGINE_OFF));
                    }

                    needsStatusRefresh = false;
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (isAdded()) {
                    Toast.makeText(VUser.getInstance().getContext(), retrofitError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A fresh request object is used for the buzzer, because the first one has already been
        // handed to the engine call.
        deviceControlRequest = new DeviceControlRequest();
        deviceControlRequest.assetId = asset.getAssetId();
        deviceControlRequest.controlCode = "BUZZER";
        deviceControlRequest.controlStatus = null;


        retrofit.create(DeviceControlInterface.class).deviceControl(deviceControlRequest, new Callback<DeviceControlResponse>() {
            @Override
            public void success(DeviceControlResponse deviceControlResponse, Response response) {
                if ( ! isAdded() ) {
                    return;
                }

                // Same mapping as the engine: only "1" turns the buzzer switch on.
                if ("-1".equals(deviceControlResponse.status)) {
                    buzzerSwitch.setChecked(false);
                } else if ("0".equals(deviceControlResponse.status)) {
                    buzzerSwitch.setChecked(false);
                } else if ("1".equals(deviceControlResponse.status)) {
                    buzzerSwitch.setChecked(true);
                } else {
                    buzzerSwitch.setChecked(false);
                }

                if (buzzerSwitch.isChecked()) {
                    buzzerSwitch.setText(getResources().getString(R.string.BUZZER_ON));
                }
                else {
                    buzzerSwitch.setText(getResources().getString(R.string.BUZZER_OFF));
                }

                needsStatusRefresh = false;
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if ( ! isAdded()) {
                    return;
                }

                Toast.makeText(VUser.getInstance().getContext(), retrofitError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The root view is kept in a field across calls. If an earlier one is still held, it is
     * removed from the container before the new one is inflated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        if (rootView != null && container != null) {
            container.removeView(rootView);
        }


        // If inflation throws InflateException, rootView keeps its previous value, and the lookups
        // below use that earlier view.
        try {
            rootView = inflater.inflate(R.layout.fragment_asset_detail, container, false);
        } catch (InflateException e) {
        }

        if (rootView != null) {
            assetDetailLayout = (LinearLayout) rootView.findViewById(R.id.layout_asset_detail);
            firstRowLayout = (LinearLayout) rootView.findViewById(R.id.firstRow);
        }

        // The map is a child fragment declared inside this layout, so it is looked up through the
        // child fragment manager after inflation. Single-asset mode is set before the ready
        // observer is registered.
        mapFragment = (VFleetMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        mapFragment.setSingleAssetMode(true);


        mapFragment.addMapReadyObserver(mapReadyObserver);


        lastConnectionDateView = (TextView) rootView.findViewById(R.id.lastConnectionDate);
        addressView = (TextView) rootView.findViewById(R.id.address);
        assetIdentityView = (TextView) rootView.findViewById(R.id.assetIdentity);

        sensorLayout = (LinearLayout) rootView.findViewById(R.id.sensorLayout);
        humidity1View = (TextView) rootView.findViewById(R.id.humidity1);
        humidity2View = (TextView) rootView.findViewById(R.id.humidity2);
        temperature1View = (TextView) rootView.findViewById(R.id.tempature1);
        temperature2View = (TextView) rootView.findViewById(R.id.tempature2);

        keyIconView = (ImageView) rootView.findViewById(R.id.keyIcon);
        nameView = (TextView) rootView.findViewById(R.id.name);
        speedView = (TextView) rootView.findViewById(R.id.speed);
        startTimeView = (TextView) rootView.findViewById(R.id.startTime);
        lastKmView = (TextView) rootView.findViewById(R.id.lastKm);
        odometerView = (TextView) rootView.findViewById(R.id.odometer);
        fuelView = (TextView) rootView.findViewById(R.id.fuel);
        alertView = (TextView) rootView.findViewById(R.id.alert);

        idleTimeView = (TextView) rootView.findViewById(R.id.idleTime);
        activeTimeView = (TextView) rootView.findViewById(R.id.activeTime);

        engineSwitch = (Switch) rootView.findViewById(R.id.engineSwitch);
        buzzerSwitch = (Switch) rootView.findViewById(R.id.buzzerSwitch);


        Button reportButton = (Button) rootView.findViewById(R.id.reportButton);

        // A tap flips the switch before this listener runs, so isChecked already holds the
        // requested state. Example: an unchecked engine switch is tapped, it becomes checked, and
        // "ON" is sent for confirmation.
        engineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeviceControl("ENGINE", engineSwitch.isChecked() ? "ON" : "OFF");
            }
        });

        buzzerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeviceControl("BUZZER", buzzerSwitch.isChecked() ? "ON" : "OFF");
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                startActivity(intent);
            }
        });

        // Street View receives the asset id as a string under the extra "assetIdentity". A tap
        // before any asset is bound does nothing.
        Button streetViewButton = (Button) rootView.findViewById(R.id.streetViewButton);
        streetViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (asset != null) {
                    Intent intent = new Intent(getActivity(), StreetViewActivity.class);
                    intent.putExtra("assetIdentity", asset.getAssetId().toString());
                    startActivity(intent);
                }
            }
        });

        viewCreated = true;

        // Draws any asset that was handed in before the view existed. If none was, bindAsset
        // returns without drawing.
        bindAsset(asset);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Clears the detail layout's child views before the normal destroy steps run.
        assetDetailLayout.removeAllViews();

        super.onDestroy();
    }

    /**
     * Fetches today's summary by plate and by the current date formatted as yyyyMMdd. Only the
     * first entry is used: its start time is shown as dd/MM/yyyy HH:mm and its last distance with
     * a " km" suffix, so 120 becomes "120 km". A null or empty list, or a failed request, leaves
     * both views as they are.
     */
    public void loadDailyData() {
        final RestAdapter retrofit = VApiHelper.getInstance().createRestAdapter();
        retrofit.create(AssetDailyInterface.class).getDaily(asset.getPlate(), DateTime.now().toString("yyyyMMdd"), new Callback<List<AssetDailyModel>>() {
            @Override
            public void success(List<AssetDailyModel> assetDailyModels, Response response) {
                if (assetDailyModels != null && assetDailyModels.size() > 0) {
                    startTimeView.setText(new DateTime(assetDailyModels.get(0).startTime).toString("dd/MM/yyyy HH:mm"));
                    lastKmView.setText(assetDailyModels.get(0).lastKm + " km");

                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Public entry point for new or updated asset data. It always stores the asset, then draws
     * only if the view exists, the asset is non-null and an activity is attached. Each drawing
     * call also reloads the map markers and today's summary.
     */
    public void bindAsset(VAsset asset) {
        this.asset = asset;

        if (viewCreated) {
            if (asset != null) {
                if (getActivity() == null) {
                    return;
                }

                Resources resources = getResources();

                    mapFragment.loadAssets();
                    loadDailyData();

                    // A missing last connection time or address is shown as the LOADING_DATA text
                    // until a later bind supplies it.
                    lastConnectionDateView.setText(asset.getLastConnection() == null ? resources.getString(R.string.LOADING_DATA) : asset.getLastConnection().toString("dd.MM.yyyy HH:mm"));

                    addressView.setText(asset.getAddress() == null ? resources.getString(R.string.LOADING_DATA) : asset.getAddress());

                    assetIdentityView.setText(asset.getPlate());
                    // The GPS_ERROR case sets a black tint, which is cleared here for the other
                    // states. An asset whose info has not arrived yet has no state and keeps the
                    // key as it is.
                    keyIconView.clearColorFilter();
                    // A null state skips the switch entirely, because switching on a null enum
                    // would throw.
                    if (asset.getState() != null) switch (asset.getState()) {
                        case ACTIVE:
                            keyIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_key_green));
                            break;
                        case IDLE:
                            keyIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_key_yellow));
                            break;
                        case OFF:
                            keyIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_key_red));
                            break;
                        case GPS_ERROR:
                            keyIconView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_key_red));
                            keyIconView.setColorFilter(ContextCompat.getColor(getActivity(), android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                            break;
                    }

                    nameView.setText(asset.getDisplayName());

                    // One formatter is shared by speed and odometer. Fuel is printed raw after "%
                    // ", without this formatter.
                    NumberFormat formatter = new DecimalFormat("#0");
                    // A zero odometer or fuel level is not written, so the view keeps its previous
                    // text or its layout default; a zero speed is shown, as the vehicle stopped. The
                    // #0 format rounds to a whole number, so 42.6 is shown as 43.
                    speedView.setText(formatter.format(asset.getSpeed()) + " " + VUser.getInstance().getContext().getString(R.string.KILOMETERS_PER_HOUR));

                    if (asset.getOdometer() != 0) {
                        odometerView.setText(formatter.format(asset.getOdometer()) + " " + VUser.getInstance().getContext().getString(R.string.KILOMETERS_SHORT_HAND));
                    }

                    if (asset.getFuelLevel() != 0) {
                        fuelView.setText("% " + asset.getFuelLevel());
                    }

                    // The violation count is turned into text by string concatenation, so 0 shows
                    // as "0".
                    alertView.setText(""+asset.getViolationCount());

                    // idleTimeView is given getIdlingTime and activeTimeView is given getMovingTime.
                    // The cast assumes the host activity is a SingleAssetRootActivity.
                    idleTimeView.setText(((SingleAssetRootActivity)getActivity()).formatDuration(asset.getIdlingTime()));
                    activeTimeView.setText(((SingleAssetRootActivity)getActivity()).formatDuration(asset.getMovingTime()));

                    // Sensor values of -900 or below mean the sensor has no reading
                    if (asset.getContainerTemperature() > -900. || asset.getSingleHumidity() > -900. || asset.getContainerTemperature2() > -900. || asset.getHumidity2() > -900.) {
                        sensorLayout.setVisibility(View.VISIBLE);

                        if (asset.getContainerTemperature() > -900.) {
                            // The reading is passed as a format argument to the TEMPERATURE_1
                            // string resource. The humidity and second temperature views below
                            // follow the same pattern.
                            temperature1View.setText(getResources().getString(R.string.TEMPERATURE_1, asset.getContainerTemperature()));

                        } else {
                            temperature1View.setText(getResources().getString(R.string.EMPTY));
                        }

                        if (asset.getContainerTemperature2() > -900.) {
                            temperature2View.setText(getResources().getString(R.string.TEMPERATURE_2, asset.getContainerTemperature2()));

                        } else {
                            temperature2View.setText(getResources().getString(R.string.EMPTY));
                        }

                        if (asset.getSingleHumidity() > -900.) {
                            humidity1View.setText(getResources().getString(R.string.HUMADITIY_1, asset.getSingleHumidity()));

                        } else {
                            humidity1View.setText(getResources().getString(R.string.EMPTY));
                        }

                        if (asset.getHumidity2() > -900.) {
                            humidity2View.setText(getResources().getString(R.string.HUMADITIY_2, asset.getHumidity2()));

                        } else {
                            humidity2View.setText(getResources().getString(R.string.EMPTY));
                        }

                    } else {
                        sensorLayout.setVisibility(View.GONE);

                    }

                    // This keeps the current zoom and animates over 1000 ms. The fixed 13.5 zoom
                    // is applied only by the map-ready observer. An asset without a cluster item
                    // (no info yet) leaves the camera where it is.
                    if (mapFragment.googleMap != null && asset.getClusterItem() != null) {
                        CameraPosition position = new CameraPosition(asset.getClusterItem().getPosition(),
                                mapFragment.googleMap.getCameraPosition().zoom,
                                mapFragment.googleMap.getCameraPosition().tilt, mapFragment.googleMap.getCameraPosition().bearing);
                        mapFragment.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 1000, null);
                    }
                    // True only on the first drawing bind after creation, because
                    // refreshDeviceControls clears it.
                    if (needsStatusRefresh) {
                        refreshDeviceControls();
                    }
            }


        }
    }

    /**
     * Adds nothing beyond the base fragment setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
