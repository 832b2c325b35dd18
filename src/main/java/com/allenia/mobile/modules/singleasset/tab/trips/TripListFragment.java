/*
 * Shows one asset's trips for a single day as a list beside a map, drawing each trip's route as a
 * polyline and highlighting the route of the tapped trip. The day window is kept in the shared
 * dashboard summary on the user singleton; the previous and next buttons shift it and call
 * loadTrips, and so does the fragment becoming visible with nothing loaded. loadTrips fills
 * timelineItems from the trip service, then drawPolylines asks the history service for each trip's
 * points and stores the drawn lines in polylines. selectTrip and fitMapToPolylines only read that
 * map, so a trip whose points have not arrived yet is treated as having no route.
 */
package com.allenia.mobile.modules.singleasset.tab.trips;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.allenia.mobile.api.ApiHelper;
import com.allenia.mobile.api.model.TripsModel;
import com.allenia.mobile.api.model.request.PolylineLocationsRequest;
import com.allenia.mobile.api.model.request.TripRequest;
import com.allenia.mobile.api.model.response.PolylineLocationsResponse;
import com.allenia.mobile.api.model.response.TripResponse;
import com.allenia.mobile.model.TimelineItem;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.network.interfaces.HistoryInterface;
import com.allenia.mobile.network.interfaces.TripInterface;
import com.allenia.mobile.util.map.VFleetMapFragment;
import com.allenia.opet.R;
import com.garrevo.common.api.VApiHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripListFragment extends Fragment {
    private VFleetMapFragment mapFragment;
    private View rootView;
    private TextView emptyText;
    private VAsset asset;
    /**
     * Shared by the fragment and TimelineViewAdapter, which is built on this same list, so
     * clearing, filling or reversing it in place followed by notifyDataSetChanged is enough to
     * refresh the ListView.
     */
    private List<TimelineItem> timelineItems = new ArrayList<>();
    private ArrayAdapter<TimelineItem> timelineAdapter;
    private LinearLayout tripLayout;
    /**
     * Darker copy of the selected trip's route, drawn over the base lines; removed and redrawn on
     * each selection.
     */
    private Polyline selectedPolyline;
    /**
     * Pins at the first and last point of the selected route; they are only removed when both are
     * non-null.
     */
    private Marker startMarker, endMarker;
    private TextView previousDayView, nextDayView, currentDayView;
    private RestAdapter tripAdapter, historyAdapter;
    /**
     * Base route lines keyed by TimelineItem.created; a second response with the same key replaces
     * the earlier entry in the map.
     */
    private HashMap<Long, Polyline> polylines;
    /**
     * needsTripLoad is cleared when a load starts and set again only on failure, so becoming
     * visible retries only after a failed or never-started load.
     */
    private boolean loadingPolylines = false, needsTripLoad = true;
    /**
     * Replaced by each new load; the trip and polyline callbacks dismiss whichever dialog is
     * current.
     */
    private ProgressDialog progressDialog;

    /**
     * Sends one history request per trip; the responses arrive independently, so the map and
     * camera are updated once per returning route rather than once for the whole day.
     */
    private void drawPolylines() {
        if (timelineItems.size() > 0) {
            for (final TimelineItem item : timelineItems) {
                PolylineLocationsRequest request = new PolylineLocationsRequest();
                request.startDate = item.start;
                request.endDate = item.end;
                request.assetIdentity = asset.getPlate();

                // Trips whose start is not positive are skipped and never get an entry in
                // polylines, so selecting them falls through to the fit-all branch of selectTrip.
                if (request.startDate > 0) {
                    historyAdapter.create(HistoryInterface.class).getPolylines(request, new Callback<List<PolylineLocationsResponse>>() {
                        @Override
                        public void success(List<PolylineLocationsResponse> polylineLocationsResponses, Response response) {
                            // isAdded guards against the fragment having been detached while the
                            // request was in flight, in which case the map and views must not be
                            // touched.
                            if (isAdded() && polylineLocationsResponses != null && polylineLocationsResponses.size() > 0) {
                                List<LatLng> points = new ArrayList<>();
                                PolylineOptions lineOptions = new PolylineOptions();
                                for (PolylineLocationsResponse point : polylineLocationsResponses) {
                                    points.add(new LatLng(point.latitude, point.longitude));
                                }
                                lineOptions.addAll(points);
                                lineOptions.width(10);
                                lineOptions.color(Color.rgb(153,204,255));
                                Polyline polyline = mapFragment.googleMap.addPolyline(lineOptions);
                                // The key must match what selectTrip reads from
                                // timelineItems.get(position).created, or the trip can never be
                                // highlighted.
                                polylines.put(item.created, polyline);

                                // Refitting after every response makes the camera grow to cover
                                // each newly arrived route.
                                fitMapToPolylines();
                            } else {
                                // An empty or null answer draws nothing but still hides the
                                // loading indicator.
                                rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // Only the dialog is dismissed here; the trip list that loadTrips
                            // already filled stays on screen.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                        }
                    });
                }
            }
            // Runs right after the requests are queued, not when their responses arrive.
            loadingPolylines = false;
        } else {
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the loading indicator and animates the camera to cover every point of every stored
     * polyline, with 70 pixels of padding.
     */
    private void fitMapToPolylines() {
        rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        // With no stored lines the camera is left where it is.
        if (polylines.size() > 0) {
            LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
            for(Map.Entry<Long, Polyline> polyline : polylines.entrySet()) {
                if (polyline.getValue().getPoints().size() > 0) {
                    for (LatLng latLng: polyline.getValue().getPoints()) {
                        latLngBuilder.include(latLng);
                    }
                }
            }
            // LatLngBounds.Builder.build throws if no point was included, for example when every
            // stored line is empty, and animating to bounds can throw before the map view has been
            // laid out; both cases end in this catch and leave the camera unchanged.
            try {
                // Camera update
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), (70));
                mapFragment.googleMap.animateCamera(cameraUpdate);
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier inflation is detached from the container before a new one is
        // made.
        if (rootView != null) {
            if (container != null) {
                container.removeView(rootView);
            }
        }
        // If inflation throws InflateException, rootView keeps its earlier value and the lookups
        // below run against that.
        try {
            rootView = inflater.inflate(R.layout.fragment_trip_list, container, false);
        }
        catch (InflateException ignored) {
        }

        // The map fragment must already exist in the inflated layout; clustering is switched off
        // and single-asset mode on before any line is drawn.
        mapFragment = ((VFleetMapFragment)getChildFragmentManager().findFragmentById(R.id.map_container));
        mapFragment.setClusteringAllowed(false);
        mapFragment.setSingleAssetMode(true);
        // Trips and history use two separate adapters built by the same factory call.
        tripAdapter =((ApiHelper) VApiHelper.getInstance()).createReportRestAdapter();
        polylines = new HashMap<>();

        emptyText = (TextView) rootView.findViewById(R.id.listEmpty);
        emptyText.setText(getResources().getString(R.string.TRIP_CANT_FOUND));
        previousDayView = (TextView) rootView.findViewById(R.id.oneDayBefore);
        nextDayView = (TextView) rootView.findViewById(R.id.oneDayAfter);
        currentDayView = (TextView) rootView.findViewById(R.id.currentDay);

        previousDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous day snaps the start to midnight before subtracting, e.g. a start of
                // 14:30 on the 10th becomes 00:00 on the 9th, while the end is only shifted back
                // by one day.
                VUser.getInstance().getDashboardSummary().setStartDate(VUser.getInstance().getDashboardSummary().getStartDate().withTimeAtStartOfDay().minusDays(1));
                VUser.getInstance().getDashboardSummary().setEndDate(VUser.getInstance().getDashboardSummary().getEndDate().minusDays(1));
                // Clearing the map removes every line and marker, and polylines is emptied with it
                // so that selectTrip cannot reach lines that are no longer drawn.
                mapFragment.googleMap.clear();
                polylines.clear();

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // Cancelling the loading dialog with back finishes the whole activity, not just
                // the request.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
                progressDialog.setTitle(null);
                progressDialog.setMessage(getResources().getString(R.string.LOADING));
                progressDialog.show();
                loadTrips();
            }
        });
        nextDayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next day shifts both ends forward by one day without snapping the start to
                // midnight, unlike the previous-day button.
                VUser.getInstance().getDashboardSummary().setStartDate(VUser.getInstance().getDashboardSummary().getStartDate().plusDays(1));
                VUser.getInstance().getDashboardSummary().setEndDate(VUser.getInstance().getDashboardSummary().getEndDate().plusDays(1));
                mapFragment.googleMap.clear();
                polylines.clear();

                progressDialog = new ProgressDialog(getActivity());
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
                progressDialog.setTitle(null);
                progressDialog.setMessage(getResources().getString(R.string.LOADING));
                progressDialog.show();
                loadTrips();
            }
        });

        // Assigned before loadTrips can run, since drawPolylines uses it inside the trip callback.
        historyAdapter = ((ApiHelper) VApiHelper.getInstance()).createReportRestAdapter();

        tripLayout = (LinearLayout) rootView.findViewById(R.id.layout_fragment_trip);

        // Must be created after the fragment is attached, because its constructor uses getActivity
        // as the context.
        timelineAdapter = new TimelineViewAdapter();

        ListView listTrips = (ListView) rootView.findViewById(R.id.listTrips);
        listTrips.setVerticalScrollBarEnabled(false);
        listTrips.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.thinline_grey));
        listTrips.setDividerHeight(3);
        listTrips.setAdapter(timelineAdapter);
        // The list position maps straight onto timelineItems, which holds the same order the
        // adapter shows.
        listTrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                selectTrip(position);
            }
        });

        // Marks that polylines are expected; drawPolylines sets the flag back to false once its
        // requests are queued.
        loadingPolylines = true;

        setAsset(asset);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // tripLayout is assigned in onCreateView, so this relies on the view having been created.
        tripLayout.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {

            // Loads only when the list is empty and no load has succeeded or is pending, so
            // switching tabs back and forth does not refetch a filled list.
            if (timelineItems.size() == 0 && needsTripLoad) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
                progressDialog.setTitle(null);
                progressDialog.setMessage(getResources().getString(R.string.LOADING));
                progressDialog.show();

                loadTrips();
            }

            // googleMap can still be null if the map has not finished initialising, so traffic is
            // only switched off once it exists.
            if (mapFragment.googleMap != null) {
                mapFragment.setTrafficEnabled(false);
            }
        }
    }

    /**
     * Load trips
     */
    public void loadTrips() {
        // Cleared even when asset is null, in which case no request is sent and the loading
        // indicator stays visible.
        needsTripLoad = false;
        rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        // The request covers one plate and the start and end instants of the shared dashboard day,
        // sent as epoch milliseconds.
        if (asset != null) {
            TripInterface tripInterface = tripAdapter.create(TripInterface.class);
            // Creates trip request
            TripRequest tripRequest = new TripRequest();
            tripRequest.assetIdentities = new ArrayList<>();
            tripRequest.assetIdentities.add(asset.getPlate());
            tripRequest.startDate = VUser.getInstance().getDashboardSummary().getStartDate().getMillis();
            tripRequest.endDate = VUser.getInstance().getDashboardSummary().getEndDate().getMillis();
            // In Joda patterns four or more M letters give the full month name, e.g. "09 March".
            currentDayView.setText(VUser.getInstance().getDashboardSummary().getStartDate().toString("dd MMMMM"));
            tripInterface.getTrips(tripRequest, new Callback<List<TripResponse>>() {
                @Override
                public void success(List<TripResponse> tripResponses, Response response) {
                    if (isAdded()) {
                        // The previous day's items are dropped before the new ones are added, so
                        // the list never mixes days.
                        timelineItems.clear();
                        // Add trip data to timeline item
                        for (TripResponse tripResponse : tripResponses) {
                            // Each response can carry several trips; all of them are flattened
                            // into one list in the order returned.
                            for (TripsModel trip : tripResponse.trips) {
                                // Timeline item object to show list
                                DateTime beginning = new DateTime(trip.startDate);
                                DateTime end = new DateTime(trip.endDate);
                                String startDay = beginning.toString("dd/MM");
                                String startHour = beginning.toString("HH:mm");
                                String finishDay = end.toString("dd/MM");
                                String finishHour = end.toString("HH:mm");
                                TimelineItem timelineItem = new TimelineItem(trip.startAddress, startDay, startHour, trip.endAddress,
                                        finishDay, finishHour, 0, trip.duration, trip.distance, 0, 0, 0L, trip.startRecordId, trip.endRecordId, trip.startDate, trip.endDate);
                                timelineItems.add(timelineItem);
                            }
                        }

                        // Reverses the flattened order in place before routes are requested and
                        // before the list is redrawn.
                        Collections.reverse(timelineItems);

                        // Draw polylines
                        drawPolylines();

                        // Called after drawPolylines has only queued its requests, so the list
                        // shows before any route has arrived.
                        timelineAdapter.notifyDataSetChanged();

                        // The empty label is only updated while a dialog is showing; otherwise it
                        // keeps its earlier visibility.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            emptyText.setVisibility(timelineItems.isEmpty() ? View.VISIBLE : View.GONE);
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (isAdded()) {
                        Toast.makeText(VUser.getInstance().getContext(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_SHORT).show();
                        // Lets the next setUserVisibleHint(true) retry the load.
                        needsTripLoad = true;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            emptyText.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }
                    }
                    }
            });
            }
    }

    /**
     * Highlights one trip: removes the previous highlight, draws the chosen route on top, zooms to
     * it with 50 pixels of padding and pins its first and last points; if no route is stored for
     * that trip, the camera fits all routes and the pins are removed.
     */
    public void selectTrip(int position) {
        // Remove selected trip
        if (null != selectedPolyline) {
            // Only the highlight copy is removed; the base line in polylines stays on the map.
            selectedPolyline.remove();
        }

        if (null != polylines.get(timelineItems.get(position).created)) {
            // Create map option
            PolylineOptions lineOptions = new PolylineOptions();
            // Set selected polyline
            lineOptions.addAll(polylines.get(timelineItems.get(position).created).getPoints());
            lineOptions.width(10);
            // The raised z-index and darker color keep the highlight above the light base lines,
            // which use the default z-index.
            lineOptions.zIndex(10);
            // Set color
            lineOptions.color(Color.rgb(71,127,183));
            // Add selected item to map
            selectedPolyline = mapFragment.googleMap.addPolyline(lineOptions);

            if (polylines.size() > 0) {
                // Bounds builder
                LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
                if (polylines.get(timelineItems.get(position).created).getPoints().size() > 0) {
                    // Build bounds
                    for (LatLng latLng : polylines.get(timelineItems.get(position).created).getPoints()) {
                        latLngBuilder.include(latLng);
                    }

                    // Tighter padding than the 70 pixels in fitMapToPolylines, so a single route
                    // fills more of the map.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), (50));
                    mapFragment.googleMap.animateCamera(cameraUpdate);

                    // Remove markers
                    if (startMarker != null && endMarker != null) {
                        // Old pins are removed before new ones are added, so at most one start and
                        // one end pin exist at a time.
                        startMarker.remove();
                        endMarker.remove();
                    }

                    // Add start pin
                    startMarker = mapFragment.googleMap.addMarker(new MarkerOptions().position(polylines.get(timelineItems.get(position).created).getPoints().get(0))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a))
                            .title("Başlangıç")
                            .snippet("Başlangıç"));
                    // Add end pin
                    endMarker = mapFragment.googleMap.addMarker(new MarkerOptions().position(polylines.get(timelineItems.get(position).created).getPoints().get(polylines.get(timelineItems.get(position).created).getPoints().size() - 1))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b))
                            .title("Bitiş")
                            .snippet("Bitiş"));
                } else {
                    // Remove markers
                    if (startMarker != null && endMarker != null) {
                        startMarker.remove();
                        endMarker.remove();
                    }
                }
            }
        } else {
            // Reached when the trip was skipped, its request failed or its points have not arrived
            // yet.
            fitMapToPolylines();
            // Remove markers
            if (startMarker != null && endMarker != null) {
                startMarker.remove();
                endMarker.remove();
            }
        }
    }

    /**
     * Stores the asset whose plate is sent in every trip and history request; onCreateView calls
     * this with the asset already held.
     */
    public void setAsset(VAsset asset) {
        this.asset = asset;
        if (!loadingPolylines) {
        }

    }

    //Timeline adapter
    private class TimelineViewAdapter extends ArrayAdapter<TimelineItem> {

        /**
         * Backs the adapter with the fragment's own timelineItems list rather than a copy.
         */
        public TimelineViewAdapter() {
            super(getActivity(), R.layout.layout_trip_details_item, timelineItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Create layout if it was null
            if (convertView == null) {
                // A recycled row is reused as is; every field below is rewritten, so no value from
                // the earlier trip is left behind.
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.layout_trip_details_item, parent, false);
            }

            // Reads from the shared list, which holds the same objects the adapter was given.
            TimelineItem currentItem = timelineItems.get(position);

            ((ImageView) convertView.findViewById(R.id.listTrips_line)).setColorFilter(ContextCompat.getColor(getContext(), R.color.tripLineColor), PorterDuff.Mode.SRC_ATOP);
            ((TextView) convertView.findViewById(R.id.txtAddress)).setText(currentItem.getTitle());
            ((TextView) convertView.findViewById(R.id.txtDay)).setText(currentItem.getSubtitle());
            ((TextView) convertView.findViewById(R.id.txtHour)).setText(currentItem.getDetail());
            ((TextView) convertView.findViewById(R.id.txtFinishAddress)).setText(currentItem.getNote());
            ((TextView) convertView.findViewById(R.id.txtFinishDay)).setText(currentItem.getCode());
            ((TextView) convertView.findViewById(R.id.txtFinishHour)).setText(currentItem.getLabel());
            // "#0" prints whole numbers with no decimals, rounding the fraction.
            NumberFormat formatter = new DecimalFormat("#0");
            String time;
            // getPrice is read as minutes; above 60 it is split into hours and minutes, e.g. 135
            // gives floor(135/60) = 2 hours and 135 % 60 = 15 minutes, while exactly 60 stays "60"
            // minutes because the test is strict.
            if(currentItem.getPrice() > 60.0){
                // Whole hours only; the remainder is shown as minutes
                Double hour = Math.floor(currentItem.getPrice() / 60.0);
                Double min = currentItem.getPrice() % 60.0;
                time = formatter.format(hour) + " " + getString(R.string.HOUR)+ " " + formatter.format(min) + " " + getString(R.string.MIN);
            } else {
                // Values up to 60 are shown in minutes only, e.g. 45 prints as "45" followed by
                // the minute label.
                time= formatter.format(currentItem.getPrice()) + " " + getString(R.string.MIN);
            }
            ((TextView) convertView.findViewById(R.id.duration)).setText(time);
            ((TextView) convertView.findViewById(R.id.distance)).setText(formatter.format(currentItem.getAmount()) + " " + "Km");

            // getAmount is printed the same way, as a whole number followed by "Km".
            return convertView;
        }

    }
}
