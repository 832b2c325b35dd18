package com.allenia.mobile.modules.singleasset;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.util.socket.VFleetSocketAsset;
import com.allenia.opet.R;

public class StreetViewActivity extends AppCompatActivity {

    private VFleetSocketAsset socket;
    public VAsset selectedAsset;
    private StreetViewPanorama panorama;

    private void connectSocket() {
        socket = new VFleetSocketAsset(this.getApplicationContext());
        socket.setCallback(new VFleetSocketAsset.VFleetSocketCallback() {
            @Override
            public void onAssetReceived(final VAsset asset) {
                // Socket pushes can arrive before the panorama is ready; panorama stays null until
                // onStreetViewPanoramaReady runs, which then moves it to the asset.
                if (asset != null) {
                    if (panorama != null) {
                        panorama.setPosition(asset.getPosition());
                    }
                    VUser.getInstance().putAssetById(asset);
                }
            }
        });

        socket.connect();

        // The subscription uses the plate of the asset resolved from the intent.
        if (selectedAsset != null) {
            socket.subscribe(new String[]{selectedAsset.getPlate()});
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);

        // Get incoming asset id, find the asset in VUser, and use
        // its location as initial position of street view
        if (getIntent() != null) {
            String vehicleId = getIntent().getStringExtra("assetIdentity");
            // The intent extra is a decimal asset id; a missing or non-numeric value throws from
            // Long.valueOf.
            selectedAsset = VUser.getInstance().getAssetById(Long.valueOf(vehicleId));
        }

        SupportStreetViewPanoramaFragment streetViewPanoramaFragment =
                (SupportStreetViewPanoramaFragment)
                        getSupportFragmentManager().findFragmentById(R.id.streetViewPanorama);

        streetViewPanoramaFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                panorama = streetViewPanorama;
                // After a state restore the panorama keeps its saved position and is not moved
                // back to the asset.
                if (savedInstanceState == null && selectedAsset != null) {
                    panorama.setPosition(selectedAsset.getPosition());
                }
            }
        });
        connectSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket is always created in onCreate, so it is not null here.
        socket.disconnect();
    }
}
