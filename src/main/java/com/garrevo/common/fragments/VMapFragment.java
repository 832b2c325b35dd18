/*
 * Hosts a Google MapView, forwards the fragment lifecycle to it and groups map markers with a
 * ClusterManager. onCreateView inflates the layout, builds the observer sets, wires the cluster
 * toggle and map type buttons, restores the MapView's saved state and asks for the map. When the
 * map arrives it is stored and marked ready, initMap sets it up and builds the cluster manager,
 * and the ready observers are told on the main thread. Items are added through addItem and
 * addItems only after that setup, and marker, cluster and map taps are passed on to the click
 * listeners.
 */
package com.garrevo.common.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.allenia.opet.R;
import com.garrevo.common.api.interfaces.fm.ClusterObserver;
import com.garrevo.common.api.interfaces.fm.MapReadyObserver;
import com.garrevo.common.map.CarIconItemClusterRenderer;
import com.garrevo.common.map.VClusterItem;
import com.garrevo.common.map.interfaces.VClusterItemClickListener;

import timber.log.Timber;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class VMapFragment extends Fragment implements
        ClusterManager.OnClusterItemInfoWindowClickListener<VClusterItem>,
        ClusterManager.OnClusterItemClickListener,
        VClusterItemClickListener,
        GoogleMap.OnMapClickListener {

    /**
     * When clusterDisabled is true, the camera move-start listener is not installed and addItems
     * skips reclustering. clusterEnabled starts true in onCreateView, is flipped by the toggle
     * button and is only reported to cluster observers here.
     */
    public boolean clusterDisabled, clusterEnabled;
    public GoogleMap googleMap;
    public ClusterRenderer<VClusterItem> clusterRenderer;
    public MapView mapView;
    /**
     * Null until initMap has built it; addItem, addItems and the reinit methods use it without a
     * check, so they must not run before the map is ready.
     */
    protected ClusterManager<VClusterItem> clusterManager;
    /**
     * Set to true when a user gesture starts moving the camera; this class only ever sets it to
     * true.
     */
    protected boolean cameraMoved;
    protected ImageView toggleButton;
    protected ImageView mapTypeButton;
    /**
     * Both sets are created in onCreateView, so observers can only be added after it; as hash sets
     * they drop duplicate observers and notify in no fixed order.
     */
    private HashSet<MapReadyObserver> mapReadyObservers;
    private HashSet<ClusterObserver> clusterObservers;
    private View rootView;
    /**
     * When false, addItem and addItems discard the items they are given; items already in the
     * manager stay.
     */
    private boolean clusteringAllowed = true;
    private boolean mapReady;
    private GoogleMap.InfoWindowAdapter infoWindowAdapter;
    private OnMapReadyCallback mapReadyCallback;
    /**
     * The last marker item the user tapped; the info window adapter reads it to fill its texts.
     */
    private VClusterItem selectedItem;
    private List<VClusterItemClickListener> clickListeners = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_map, container, false);

        this.mapReadyObservers = new HashSet<>();

        this.clusterObservers = new HashSet<>();

        // Reset on every view creation, so a recreated view starts with clustering reported as on.
        this.clusterEnabled = true;

        mapView = rootView.findViewById(R.id.map_view);

        this.toggleButton = rootView.findViewById(R.id.cluster_toggle);
        this.mapTypeButton = rootView.findViewById(R.id.map_type_button);

        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes and the observers are told; the map itself is not
                // reclustered here.
                clusterEnabled = !clusterEnabled;

                notifyClusterObservers(clusterEnabled);

            }
        });

        this.mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the map arrives do nothing. Hybrid switches to normal, and every
                // other type, such as satellite, switches to hybrid, keeping the current traffic
                // and my-location settings.
                if (googleMap == null) return;

                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {

                    setMapType(GoogleMap.MAP_TYPE_NORMAL, googleMap.isTrafficEnabled(), googleMap.isMyLocationEnabled());

                } else {

                    setMapType(GoogleMap.MAP_TYPE_HYBRID, googleMap.isTrafficEnabled(), googleMap.isMyLocationEnabled());

                }

            }
        });

        // MapView needs its own saved state, stored under the same key written in onSaveInstanceState.
        Bundle mapViewBundle = null;

        // If MapView.onCreate fails, the error is logged and a long toast is shown, but the map is
        // still requested below.
        try {

            if (savedInstanceState != null) {
                mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
            }

            mapView.onCreate(mapViewBundle);

        } catch (Exception e) {
            Timber.e(e, "Map view onCreate failed.");
            Toast.makeText(getActivity(), "Google Haritalar'da bir problem oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_LONG).show();
        }

        try {
            // Initializing the Maps SDK lets factories such as CameraUpdateFactory be used; a
            // failure is only logged.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            Timber.e(e, "Map view initialize failed.");
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            // The map arrives on the main thread. Icons are tinted white on a hybrid map and black
            // otherwise so they stay visible. mutate keeps the tint off other users of the same
            // drawable, and the tint is skipped while the fragment is detached.
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                FragmentActivity activity = getActivity();

                if (activity != null) {

                    if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                        toggleButton.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                        mapTypeButton.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, android.R.color.white), PorterDuff.Mode.SRC_ATOP);

                    } else {
                        toggleButton.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                        mapTypeButton.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                    }

                }

                // The ready flag is set first, so observers added from here on are called at once.
                // The observer notification is posted to the main queue, so it runs after
                // notifyMapReady below has finished initMap and the cluster manager exists.
                VMapFragment.this.setMapReady(true);

                notifyMapReadyObservers();

                notifyMapReady();
            }

        });

        return rootView;
    }

    /**
     * Builds a new ClusterManager on the current map and routes the map's camera moves, marker
     * clicks and info windows through it. If the fragment is detached, it returns at once and
     * leaves clusterManager as it was, which is null on first use.
     */
    private void initClusterManager() {
        if (getContext() == null) return;

        clusterManager = new ClusterManager<VClusterItem>(getHostContext(), googleMap);

        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Reclusters on each camera move callback, so the markers regroup while the zoom
                // changes.
                clusterManager.cluster();
            }
        });

        // Only gestures count, not camera changes started by code such as the cluster zoom
        // animation. When clusterDisabled is true no listener is set here, but this method does
        // not remove one installed by an earlier call.
        if (!clusterDisabled)
            googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                        cameraMoved = true;
                    }
                }

            });


        // The map holds one marker click listener and one info window adapter. Handing both to the
        // manager lets its MarkerManager dispatch them to the marker collections, and the item
        // collection uses infoWindowAdapter.
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());

        clusterManager.getMarkerCollection().setInfoWindowAdapter(infoWindowAdapter);

        // An existing renderer is reused, so a subclass can set clusterRenderer before this runs;
        // reinitClusterManager drops the one bound to the discarded manager.
        if (clusterRenderer == null) {
            clusterRenderer = new CarIconItemClusterRenderer(getContext(), googleMap, clusterManager);
        }
        clusterManager.setRenderer(getClusterRenderer());

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<VClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<VClusterItem> cluster) {

                // Zooms into a tapped cluster by three levels, rounded down, over 300 ms: at zoom
                // 5.4 the target is floor(8.4) = 8, and at zoom 12 it is 15. Returning true
                // consumes the tap, so the map's default marker behaviour does not run.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(googleMap.getCameraPosition().zoom + 3)), 300, null);

                return true;
            }
        });

        // Item taps go to onClusterItemClick(ClusterItem) below, and info window taps go to
        // onClusterItemInfoWindowClick.
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    /**
     * Same setup as initClusterManager, except that no camera move-start listener is installed and
     * the renderer comes from getClusterRendererFor. That hook lets a subclass choose a renderer
     * by the clustering flag; in this class it returns clusterRenderer whatever the flag.
     */
    private void initClusterManagerWithRenderer(boolean clusteringEnabled) {

        if (getContext() == null) return;

        clusterManager = new ClusterManager<VClusterItem>(getHostContext(), googleMap);


        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                clusterManager.cluster();
            }
        });

        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());

        clusterManager.getMarkerCollection().setInfoWindowAdapter(infoWindowAdapter);

        if (clusterRenderer == null) {

            clusterRenderer = new CarIconItemClusterRenderer(getContext(), googleMap, clusterManager);

        }

        clusterManager.setRenderer(getClusterRendererFor(clusteringEnabled));

        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<VClusterItem>() {
            @Override
            public boolean onClusterClick(Cluster<VClusterItem> cluster) {

                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), (float) Math.floor(googleMap.getCameraPosition().zoom + 3)), 300, null);

                return true;
            }
        });

        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);
    }

    /**
     * Runs initMap and then the optional mapReadyCallback with the map; nothing happens if the map
     * is null.
     */
    private void notifyMapReady() {
        if (googleMap != null) {
            initMap();

            if (mapReadyCallback != null)
                mapReadyCallback.onMapReady(googleMap);

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The MapView is created in onCreateView, so it is destroyed with the view rather than in
     * onDestroy.
     */
    @Override
    public void onDestroyView() {
        if (mapView != null) {

            mapView.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Lifecycle calls are forwarded so the MapView can pause, resume and release its resources;
     * pause and stop reach it before super, and start and resume after.
     */
    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * Only request code 99 is handled, the code setMapType uses. Permission is checked again
     * before the my-location layer, which needs it, is enabled. An empty result, as when the
     * request is cancelled, counts as denied and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Request location updates:

                    if (ContextCompat.checkSelfPermission(getHostContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }

                } else {
                    Toast.makeText(getHostContext(), "permission denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mapView != null) {
            mapView.onResume();

        }
    }

    /**
     * The MapView writes its state into a nested bundle under the key onCreateView reads; an
     * existing nested bundle is reused, otherwise a new one is stored.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mapView != null) {
            Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
            if (mapViewBundle == null) {
                mapViewBundle = new Bundle();
                outState.putBundle("MapViewBundleKey", mapViewBundle);
            }

            mapView.onSaveInstanceState(mapViewBundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
        super.onStop();
    }

    /**
     * An observer added after the map is ready is told at once.
     */
    public void addMapReadyObserver(MapReadyObserver mapReadyObserver) {
        if (isMapReady()) {
            mapReadyObserver.onMapReady();
        }
        this.mapReadyObservers.add(mapReadyObserver);
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void addClusterObserver(ClusterObserver clusterObserver) {
        clusterObservers.add(clusterObserver);
    }

    /**
     * Needs clusterManager to exist. Each single add triggers a full recluster. If the clustering
     * task cannot be scheduled, the exception is logged and the item stays in the manager, to be
     * drawn at the next cluster call, such as on a camera move.
     */
    public void addItem(VClusterItem clusterItem) {
        if (clusteringAllowed) {
            clusterManager.addItem(clusterItem);

            try {
                clusterManager.cluster();
            } catch (RejectedExecutionException e) {
                Timber.e(e, "addItemOnMap error");
            }
        }
    }

    /**
     * Adds all items and then clusters once, instead of once per item as addItem in a loop would.
     * With clusterDisabled true no cluster call is made, so the new items appear only when a
     * camera move reclusters.
     */
    public void addItems(ArrayList<VClusterItem> clusterItems) {
        if (clusteringAllowed) {
            for (VClusterItem clusterItem : clusterItems) {

                clusterManager.addItem(clusterItem);
            }

            try {
                if (!clusterDisabled)
                    clusterManager.cluster();
            } catch (RejectedExecutionException e) {
                Timber.e(e, "addItemsOnMap error");
            }
        }
    }

    /**
     * Map taps carry no item, so each listener gets onClusterClick; selectedItem is not cleared.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        for (VClusterItemClickListener clusterItemClickListener : this.clickListeners) {

            clusterItemClickListener.onClusterClick();

        }

    }

    /**
     * This class's own listener and info window callbacks do nothing.
     */
    @Override
    public void onClusterClick() {

    }

    @Override
    public void onClusterItemClick(VClusterItem vClusterItem) {

    }

    @Override
    public void onClusterItemInfoWindowClick(VClusterItem clusterItem) {

    }

    /**
     * The manager holds only VClusterItem objects, so the cast holds. selectedItem is stored
     * before the listeners run and before the info window is drawn. Returning false lets the map
     * apply its default marker click, showing the info window and centring the camera.
     */
    @Override
    public boolean onClusterItemClick(ClusterItem clusterItem) {

        this.selectedItem = (VClusterItem) clusterItem;

        for (VClusterItemClickListener clusterItemClickListener : this.clickListeners) {

            clusterItemClickListener.onClusterItemClick(this.selectedItem);

        }

        return false;
    }

    /**
     * Clears the map, then rebuilds the manager with a renderer of its own. clusterManager must
     * already exist, or this throws.
     */
    public void reinitClusterManager() {
        if (googleMap != null) {
            // Clearing the map removes every marker, including those drawn by the old renderer,
            // before a fresh manager and renderer are built.
            googleMap.clear();
        }

        clusterManager.clearItems();
        clusterRenderer = null;
        initClusterManager();
    }

    /**
     * Same reset as reinitClusterManager, then a rebuild without the move-start listener and with
     * getClusterRendererFor(clusteringEnabled); because clusterRenderer is nulled first, a
     * renderer set earlier is dropped.
     */
    public void reinitClusterManagerWithRenderer(boolean clusteringEnabled) {
        if (googleMap != null) {
            googleMap.clear();
        }

        clusterManager.clearItems();
        clusterRenderer = null;
        initClusterManagerWithRenderer(clusteringEnabled);
    }

    /**
     * Returns the host activity, which is null while the fragment is detached; it is protected so
     * a subclass can return another context.
     */
    protected Context getHostContext() {
        return getActivity();
    }

    /**
     * Renderer hooks read by the two init methods; in this class both return clusterRenderer.
     */
    protected ClusterRenderer<VClusterItem> getClusterRenderer() {
        return this.clusterRenderer;
    }

    protected ClusterRenderer<VClusterItem> getClusterRendererFor(boolean clusteringEnabled) {
        return this.clusterRenderer;
    }

    /**
     * Both accessors are synchronized so a thread reading the flag sees the latest write; only the
     * flag is guarded.
     */
    public synchronized boolean isMapReady() {
        return this.mapReady;
    }

    public void setClusteringAllowed(boolean clusteringAllowed) {
        this.clusteringAllowed = clusteringAllowed;
    }

    public synchronized void setMapReady(boolean mapReady) {
        this.mapReady = mapReady;
    }

    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
        super.onLowMemory();
    }

    /**
     * Needs googleMap to be set. The map type is set first and then read back to choose the tint.
     * Traffic is applied even when the fragment is detached, while the my-location step needs an
     * attached activity. If fine location is not granted, the permission is requested and
     * myLocationEnabled is not applied now; when onRequestPermissionsResult receives code 99 with
     * a grant, it enables the layer whatever was passed here.
     */
    protected void setMapType(int mapType, boolean isTrafficEnabled, boolean myLocationEnabled) {
        googleMap.setMapType(mapType);

        //toggle button color

        FragmentActivity activity = getActivity();

        if (activity != null) {

            if (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                toggleButton.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                mapTypeButton.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, android.R.color.white), PorterDuff.Mode.SRC_ATOP);

            } else {
                toggleButton.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                mapTypeButton.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, android.R.color.black), PorterDuff.Mode.SRC_ATOP);
            }

        }

        googleMap.setTrafficEnabled(isTrafficEnabled);

        if (activity != null) {

            // The same permission is checked twice, so a single missing fine-location grant
            // triggers the request. The result comes back in onRequestPermissionsResult with code 99.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);

            } else {
                googleMap.setMyLocationEnabled(myLocationEnabled);
            }
        }

    }

    /**
     * Before the map arrives the call is ignored and the setting is not remembered.
     */
    public void setTrafficEnabled(boolean isEnabled) {
        if (googleMap != null) {

            googleMap.setTrafficEnabled(isEnabled);

        }
    }

    /**
     * Needs googleMap and an attached activity, since the info window adapter inflates its view
     * from the activity. moveCamera jumps to a fixed position at zoom 5 without animation.
     */
    protected void initMap() {

        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        googleMap.setBuildingsEnabled(true);

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.022417, 28.975061), 5));

        //Register click listener
        googleMap.setOnMapClickListener(this);

        // The adapter is made once and kept, so later reinit calls reuse it; initClusterManager
        // then hands it to the new manager.
        if (infoWindowAdapter == null)
            infoWindowAdapter = new VClusterItemInfoWindowAdapter();
        initClusterManager();

    }

    /**
     * Posted to the main looper, so observers run on the UI thread even when this is called from
     * another thread, and only after the current main-thread work; the null check covers calls
     * made before onCreateView.
     */
    public void notifyClusterObservers(final boolean enabled) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (clusterObservers != null) {
                    for (ClusterObserver clusterObserver : clusterObservers) {
                        clusterObserver.onClusteringChanged(enabled);
                    }
                }
            }
        });
    }

    /**
     * Unlike notifyClusterObservers, this has no null check, so the set must already exist. That
     * holds when it is called from the map callback, because onCreateView builds the set before
     * requesting the map.
     */
    public void notifyMapReadyObservers() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                for (MapReadyObserver mapReadyObserver : mapReadyObservers) {
                    mapReadyObserver.onMapReady();
                }

            }

        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Draws the whole info window from one view, inflated once and reused for every marker. The
     * texts come from selectedItem, not from the marker passed in, so the window shows the last
     * tapped item; with no selection the view keeps whatever text it already held.
     */
    public class VClusterItemInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private View view;
        private String imageUrl = null;

        public VClusterItemInfoWindowAdapter() {

            this.view = getActivity().getLayoutInflater().inflate(R.layout.info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            TextView titleTextView = view.findViewById(R.id.info_title);
            TextView descriptionTextView = view.findViewById(R.id.info_snippet);

            if (selectedItem != null) {

                titleTextView.setText(selectedItem.getTitle());
                descriptionTextView.setText(selectedItem.getSnippet());

                if (selectedItem.getSubtitle() != null) {

                    setImageUrl(selectedItem.getSubtitle());

                }

            }

            return view;
        }

        public void setImageUrl(String url) {
            this.imageUrl = url;
        }

        /**
         * Used only when getInfoWindow returns null, which it does not here.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        // CONNECT TO URL AND GET IMAGE
        class ConnectUrl extends AsyncTask<String, Void, Bitmap> {

            /**
             * Decodes the image at urls[0]; further arguments are ignored. Any exception,
             * including a call with no arguments, is printed and yields null, and null also comes
             * back when the data is not an image.
             */
            @Override
            protected Bitmap doInBackground(String... urls) {

                Bitmap bitmap = null;

                try {

                    URL url = new URL(urls[0]);

                    bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());

                    url.openConnection().getInputStream().close();

                } catch (Exception e) {

                    e.printStackTrace();

                }
                return bitmap;
            }

        }
    }
}
