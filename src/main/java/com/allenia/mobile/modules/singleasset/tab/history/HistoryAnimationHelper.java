/*
 * Plays back a vehicle's recorded route on a Google map inside a HistoryFragment. showHistory
 * turns each HistoryResponse into a hidden marker whose position becomes a point on the path. It
 * then draws the whole route with start and end pins and fits the camera to it. startAnimation
 * hands control to the inner Animator, a Runnable re-posted every 16 ms on the shared handler.
 * Each run slides a car icon from marker index toward its neighbour, writes that record's address,
 * speed, date and event label into the parent fragment, and redraws the travelled part of the
 * route. The markers and historyResponses lists stay index-aligned, and the running frames read
 * forward, keepRunning and speedMultiplier, so changing them steers playback in flight.
 */
package com.allenia.mobile.modules.singleasset.tab.history;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.allenia.mobile.api.model.response.HistoryResponse;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.util.runnable.AssetObserver;
import com.allenia.mobile.util.ImageHelper;
import com.allenia.opet.R;
import com.garrevo.common.fragments.VMapFragment;
import com.garrevo.common.helpers.secure.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class HistoryAnimationHelper extends VMapFragment {

    /**
     * The frame chain is posted to this handler, and cancelScheduled removes animator callbacks
     * queued on it.
     */
    private final Handler handler = new Handler();
    /**
     * One invisible marker per history record, in record order. Their positions are the path the
     * car follows, and marker i matches historyResponses.get(i).
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Raw coordinates from showHistory. They are used to create the hidden markers and as the loop
     * bound when the full route is drawn.
     */
    private List<LatLng> points = new ArrayList<>();
    /**
     * Full route drawn by showHistory. startMoving removes it, so only the travelled part stays
     * visible during playback.
     */
    private Polyline routePolyline;
    /**
     * Part of the route already travelled, from the first point to index. It is replaced at every
     * segment end.
     */
    private Polyline progressPolyline;
    /**
     * Private copy of the records passed to showHistory. Speed, address, date, ignition state and
     * event type are read from it by index.
     */
    private List<HistoryResponse> historyResponses;
    private boolean routeLoaded = false;
    private HistoryFragment historyFragment;
    /**
     * Multiplies each segment's duration, so a larger value slows playback. With 4, a segment
     * timed at 250 ms takes 1000 ms.
     */
    public int speedMultiplier = 4;
    /**
     * When false, playback stops after finishing one segment. When true, it continues until the
     * first or last point is reached.
     */
    public boolean keepRunning = false;
    /**
     * Playback direction. It is read on every frame, so flipping it reverses the car mid-route.
     */
    public boolean forward = true;
    /**
     * Red ignition-off dots placed during forward play, oldest first.
     */
    private List<Marker> stopMarkers = new ArrayList<>();

    /**
     * Set at the start of each frame and cleared when the frame completes normally.
     */
    public boolean running = false;
    private final AssetObserver assetObserver = new AssetObserver() {


        @Override
        public void onUpdateResult(boolean isSuccess, String errMsg) {

        }

    };
    /**
     * One shared Runnable that is posted, cancelled and holds all playback position state.
     */
    public Animator animator = new Animator();

    /**
     * A segment runs from marker index to its neighbour in the current direction. t grows with the
     * time since lastUpdateTime, and when it reaches 1, index moves one step while the progress
     * line and camera follow.
     */
    public class Animator implements Runnable {
        private Marker carMarker;
        /**
         * Recomputed from the record's speed on every frame, so the initial value is replaced
         * before use.
         */
        private int moveDuration = 1000;
        /**
         * Length of each camera animation in milliseconds.
         */
        private int cameraDuration = 700;
        /**
         * Heading read by createCarIcon. Backward play stores it turned by 180 degrees so the icon
         * still cancels out the marker's rotation.
         */
        private float bearing = 0;
        private final Interpolator interpolator = new LinearInterpolator();

        /**
         * Index of the marker where the current segment starts.
         */
        int index = 0;
        /**
         * Time the current segment began. run measures its progress from here.
         */
        long lastUpdateTime = SystemClock.uptimeMillis();
        LatLng nextPosition = null;
        LatLng currentPosition = null;

        /**
         * The car bitmap and speed text are drawn turned by 180 - bearing, and run turns the
         * marker by 180 + bearing, for a net full turn. The car image and text therefore stay
         * unrotated relative to the map while the direction layer turns. For bearing 30 forward:
         * canvas 150, marker 210, sum 360.
         */
        private BitmapDescriptor createCarIcon(int speed) {

            Resources res = VUser.getInstance().getContext().getResources();

            Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.pin_car_green_white);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas tempCanvas = new Canvas(rotatedBitmap);
            // The rotation is applied before any drawing, so both the car image and the speed text
            // below are turned.
            tempCanvas.rotate(180 - bearing, bitmap.getWidth() / 2, bitmap.getHeight() / 2);

            // The drawable wraps rotatedBitmap while it is still blank. The drawing done after this line
            // still shows, because the drawable holds the same bitmap.
            Drawable drawable = new BitmapDrawable(res, rotatedBitmap);

            tempCanvas.drawBitmap(bitmap, 0, 0, null);

            Paint textPaint = new Paint();
            textPaint.setTextSize(18);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            String strSpeed;
            // Negative speeds are shown as 0 km/h.
            if (speed < 0) {
                strSpeed = "0";
            } else {
                strSpeed = String.valueOf(speed);
            }
            tempCanvas.drawText(strSpeed + " km/h", 22, 22, textPaint);

            // LayerDrawable draws the array in order, so the direction pin sits under the car
            // image.
            Drawable[] drawables = {res.getDrawable(R.drawable.pin_direction_green), drawable};

            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            Bitmap iconBitmap = ImageHelper.drawableToBitmap(layerDrawable);

            return BitmapDescriptorFactory.fromBitmap(iconBitmap);
        }

        /**
         * Position of marker index. A negative index is pulled back to 0 first.
         */
        private LatLng currentPoint() {
            if (index >= 0) {
                return markers.get(index).getPosition();
            } else {
                index = 0;
                return markers.get(0).getPosition();
            }
        }

        /**
         * Forward returns index + 1 and backward returns index - 1, staying at marker 0 when
         * backward from 0. On the last marker there is no next one, so resetPosition rewinds index
         * to 0 and marker 0 is returned. With 5 markers at index 4, the call returns marker 0 and
         * leaves index 0. At least two markers are needed, because the rewind calls this method
         * again and relies on finding a next marker then.
         */
        private LatLng nextPoint(boolean forward) {
            if (markers.size() > (index + 1)) {
                if (forward) {
                    return markers.get(index + 1).getPosition();
                } else {
                    if ((index - 1) >= 0) {
                        return markers.get(index - 1).getPosition();
                    } else {
                        return markers.get(0).getPosition();
                    }
                }
            } else {
                resetPosition();
                return markers.get(0).getPosition();
            }
        }

        /**
         * Replaces the car marker with a new one at the segment start, stores the heading, sets
         * the icon, centres the camera there at zoom 14 and posts the first frame. The two
         * branches differ only in the stored bearing; run sets the marker's rotation.
         */
        private void moveMarker(LatLng startPoint, LatLng endPoint) {

            float newBearing = bearingBetween(startPoint, endPoint);

            if (carMarker != null) {
                carMarker.remove();
            }

            if (forward) {
                carMarker = googleMap.addMarker(new MarkerOptions()
                        .position(startPoint)
                        .title(historyResponses.get(0).carPlate)
                        .snippet(historyResponses.get(0).carPlate)
                        .flat(true));
                bearing = newBearing;
            } else {
                carMarker = googleMap.addMarker(new MarkerOptions()
                        .position(startPoint)
                        .title(historyResponses.get(0).carPlate)
                        .snippet(historyResponses.get(0).carPlate)
                        .flat(true));
                bearing = newBearing + 180;
            }

            // The icon's speed comes from the record at index, matching the text shown in the
            // parent fragment.
            carMarker.setIcon(createCarIcon(historyResponses.get(index).speed));

            CameraPosition cameraPosition =
                    new CameraPosition.Builder()
                            .target(startPoint)
                            .zoom(14)
                            .build();

            new Handler().post(animator);

            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), cameraDuration, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {

                }
            });

        }

        /**
         * Removes the full route line, lets nextPoint rewind index when it sits on the last
         * marker, then starts the segment from marker index to index + 1. showHistory has to run
         * first, since it creates routePolyline and historyResponses.
         */
        public void startMoving() {
            routePolyline.remove();

            lastUpdateTime = SystemClock.uptimeMillis();
            nextPosition = nextPoint(forward);
            currentPosition = currentPoint();

            moveMarker(markers.get(index).getPosition(), markers.get(index + 1).getPosition());

        }

        /**
         * Rewinds to the first marker and restarts the segment timer. nextPoint calls it when no
         * marker follows index.
         */
        public void resetPosition() {
            lastUpdateTime = SystemClock.uptimeMillis();
            index = 0;
            nextPosition = nextPoint(forward);
            currentPosition = currentPoint();
        }

        /**
         * Starts only with two or more markers, the least nextPoint needs.
         */
        public void startWhenReady() {
            if (markers.size() >= 2) {
                animator.startMoving();
            }
        }

        /**
         * Removes animator posts still queued on handler, which ends the chain. A frame already
         * executing still finishes.
         */
        public void cancelScheduled() {
            handler.removeCallbacks(animator);
        }

        public void stopAnimation() {
            animator.cancelScheduled();
        }

        /**
         * Each call draws one frame. It either re-posts itself in 16 ms or, once t reaches 1,
         * closes the segment.
         */
        public void run() {
            try {
                running = true;

                if (index <= 0) {
                    index = 0;
                }

                long elapsed = SystemClock.uptimeMillis() - lastUpdateTime;
                // Faster recorded speeds give shorter segments: the delay is 300 - speed, floored
                // at 100, then multiplied. Speed 50 gives 250 * 4 = 1000 ms, speed 250 gives 100 *
                // 4 = 400 ms, and speed -1 gives 301 * 4 = 1204 ms.
                int updateDelay = (300 - historyResponses.get(index).speed);
                if (updateDelay <= 100) {
                    updateDelay = 100;
                }
                moveDuration = (updateDelay) * speedMultiplier;

                // The texts describe the record at the segment start, not the interpolated point.
                historyFragment.addressText.setText(historyResponses.get(index).generalAddress);
                // A negative speed leaves the previous speed text in place.
                if (historyResponses.get(index).speed >= 0) {
                    historyFragment.speedText.setText(historyResponses.get(index).speed + " km/h");
                }
                // measureDate is wrapped in a Joda DateTime and formatted as day/month/year
                // hours:minutes.
                historyFragment.dateText.setText(new DateTime(historyResponses.get(index).measureDate).toString("dd/MM/yyyy HH:mm"));

                // The interpolator is linear, so t is elapsed / moveDuration and is not capped.
                // 1016 ms into a 1000 ms segment gives 1.016, which puts the car slightly past the
                // segment end on that frame.
                final double t = interpolator.getInterpolation((float) elapsed
                        / moveDuration);
                LatLng next = nextPoint(forward);
                LatLng current = currentPoint();
                // Straight blend of latitude and longitude: t = 0 is the segment start, t = 1 its
                // end, and t = 0.25 is a quarter of the way.
                double lat = t * next.latitude + (1 - t)
                        * current.latitude;
                double lng = t * next.longitude + (1 - t)
                        * current.longitude;


                LatLng point = new LatLng(lat, lng);

                LatLng segmentStart = currentPoint();
                LatLng segmentEnd = nextPoint(forward);
                // This local bearing shadows the field, which is updated below with the
                // direction's offset.
                float bearing = bearingBetween(segmentStart, segmentEnd);

                // Ignition-off stops act as a stack. Playing forward pushes a red dot, and playing
                // backward removes the most recent one, once per segment, on the frame that ends
                // it. This only stays in step if each direction passes the same points.
                if (historyResponses.get(index).ignitionOn == 0 && forward && t >= 1) {

                    Marker marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(historyResponses.get(index).latitude, historyResponses.get(index).longitude))
                            .title(historyResponses.get(index).carPlate)
                            .snippet("Araç Kapalı")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.red_dot)));

                    stopMarkers.add(marker);

                } else if (historyResponses.get(index).ignitionOn == 0 && !forward && t >= 1 && stopMarkers.size() > 0) {
                    stopMarkers.get(stopMarkers.size() - 1).remove();
                    stopMarkers.remove(stopMarkers.size() - 1);
                }

                // Backward example: bearing 30 turns the marker by 30 and stores 210, so
                // createCarIcon turns the canvas by 180 - 210 = -30, a net turn of zero.
                if (forward) {
                    carMarker.setRotation(180 + bearing);
                    this.bearing = bearing;
                } else {
                    carMarker.setRotation(bearing);
                    this.bearing = bearing + 180;
                }

                carMarker.setPosition(point);
                // The icon is rebuilt after this.bearing is updated, because createCarIcon reads
                // it.
                carMarker.setIcon(createCarIcon(historyResponses.get(index).speed));

                // The event label comes from the user settings map keyed by the record's
                // eventTypeIdentity. Records without an entry show the label stored under the
                // TimeIntervalPassed string.
                if (VUser.getInstance().getSettings().get(historyResponses.get(index).eventTypeIdentity) != null) {
                    historyFragment.eventTypeText.setText(VUser.getInstance().getSettings().get(historyResponses.get(index).eventTypeIdentity));
                } else {
                    historyFragment.eventTypeText.setText(VUser.getInstance().getSettings().get(getResources().getString(R.string.TimeIntervalPassed)));
                }

                if (!forward) {

                    if (t < 1) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {

                        // The progress polyline is redrawn from the first point up to index. The
                        // camera re-centres on the segment end and keeps the current zoom.
                        if (index > 1) {

                            // Going backward, the step stays in this branch while index is above
                            // 1. From index 2 it becomes 1, and the next finished segment takes
                            // the else branch to 0.
                            index--;

                            List<LatLng> currentRouteMarkers = new ArrayList<>();
                            PolylineOptions polylineOptionsCurrentRoute = new PolylineOptions();
                            // The progress line covers markers 0 to index inclusive.
                            for (int i = 0; i <= index; i++) {
                                double currentRouteLat = markers.get(i).getPosition().latitude;
                                double currentRouteLng = markers.get(i).getPosition().longitude;
                                currentRouteMarkers.add(new LatLng(currentRouteLat, currentRouteLng));
                            }
                            polylineOptionsCurrentRoute.addAll(currentRouteMarkers);
                            polylineOptionsCurrentRoute.width(15);
                            polylineOptionsCurrentRoute.color(ContextCompat.getColor(getActivity(), R.color.polyline_color));
                            replaceProgressPolyline(polylineOptionsCurrentRoute);

                            lastUpdateTime = SystemClock.uptimeMillis();

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(segmentEnd)
                                    .zoom(googleMap.getCameraPosition().zoom)
                                    .build();

                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), cameraDuration, null);

                            lastUpdateTime = SystemClock.uptimeMillis();
                            // The next segment's first frame is queued before the keepRunning
                            // check, which may remove it again.
                            handler.postDelayed(animator, 16);

                            if (!keepRunning) {
                                stopAnimation();
                            }
                        } else {

                            // The first point is reached.
                            index = 0;

                            // Only marker 0 is drawn here, giving a one-point line, and no further
                            // frame is queued.
                            List<LatLng> currentRouteMarkers = new ArrayList<>();
                            PolylineOptions polylineOptionsCurrentRoute = new PolylineOptions();
                            for (int i = 0; i <= index; i++) {
                                double currentRouteLat = markers.get(i).getPosition().latitude;
                                double currentRouteLng = markers.get(i).getPosition().longitude;
                                currentRouteMarkers.add(new LatLng(currentRouteLat, currentRouteLng));
                            }
                            polylineOptionsCurrentRoute.addAll(currentRouteMarkers);
                            polylineOptionsCurrentRoute.width(15);
                            polylineOptionsCurrentRoute.color(ContextCompat.getColor(getActivity(), R.color.polyline_color));
                            replaceProgressPolyline(polylineOptionsCurrentRoute);
                            stopAnimation();
                        }
                    }
                } else {

                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {

                        // This is the same segment step as the backward branch, except that index
                        // moves forward and stops at the route end.
                        if (index < markers.size() - 2) {

                            // Steps on while index < size - 2. With 5 markers, index 0 to 2 lead
                            // here, and index 3 goes to the else branch.
                            index++;

                            List<LatLng> currentRouteMarkers = new ArrayList<>();
                            PolylineOptions polylineOptionsCurrentRoute = new PolylineOptions();
                            for (int i = 0; i <= index; i++) {
                                double currentRouteLat = markers.get(i).getPosition().latitude;
                                double currentRouteLng = markers.get(i).getPosition().longitude;
                                currentRouteMarkers.add(new LatLng(currentRouteLat, currentRouteLng));
                            }
                            polylineOptionsCurrentRoute.addAll(currentRouteMarkers);
                            polylineOptionsCurrentRoute.width(15);
                            polylineOptionsCurrentRoute.color(ContextCompat.getColor(getActivity(), R.color.polyline_color));
                            replaceProgressPolyline(polylineOptionsCurrentRoute);

                            lastUpdateTime = SystemClock.uptimeMillis();

                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                    .target(segmentEnd)
                                    .zoom(googleMap.getCameraPosition().zoom)
                                    .build();
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), cameraDuration, null);

                            lastUpdateTime = SystemClock.uptimeMillis();
                            handler.postDelayed(animator, 16);

                            if (!keepRunning) {
                                stopAnimation();
                            }
                        } else {

                            // The final step lands on the last marker and stops. The next start
                            // rewinds through nextPoint.
                            index++;

                            List<LatLng> currentRouteMarkers = new ArrayList<>();
                            PolylineOptions polylineOptionsCurrentRoute = new PolylineOptions();
                            for (int i = 0; i <= index; i++) {
                                double currentRouteLat = markers.get(i).getPosition().latitude;
                                double currentRouteLng = markers.get(i).getPosition().longitude;
                                currentRouteMarkers.add(new LatLng(currentRouteLat, currentRouteLng));
                            }
                            polylineOptionsCurrentRoute.addAll(currentRouteMarkers);
                            polylineOptionsCurrentRoute.width(15);
                            polylineOptionsCurrentRoute.color(ContextCompat.getColor(getActivity(), R.color.polyline_color));
                            replaceProgressPolyline(polylineOptionsCurrentRoute);
                            stopAnimation();
                        }
                    }

                }
                // Cleared only when the frame completes without an exception.
                running = false;
            } catch (IllegalStateException e) {
                // An IllegalStateException ends this frame. With keepRunning false, the schedule
                // is also cancelled and running cleared.
                if (!keepRunning) {
                    stopAnimation();
                    running = false;
                }
            }
        }
    }

    private void addMarkersForPoints() {
        // Creates one hidden marker per point, in order.
        for (LatLng parkingPoint : points) {
            addMarker(parkingPoint);
        }
    }

    private float bearingBetween(LatLng from, LatLng to) {
        // Android Location.bearingTo gives the initial bearing in degrees east of true north,
        // which can be negative.
        return toLocation(from).bearingTo(toLocation(to));
    }

    private Location toLocation(LatLng latLng) {
        // The LatLng is wrapped in a Location only to reach bearingTo.
        Location location = new Location("someLoc");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }


    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // The parent must be a HistoryFragment, because run writes address, speed, date and event
        // texts into its views.
        historyFragment = (HistoryFragment) getParentFragment();

        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels frames queued on handler.
        stopAnimator();
    }

    public void addMarker(LatLng latLng) {
        // The hidden marker only carries a position for the path. It must be added in the same
        // order as historyResponses.
        Marker marker;
        marker = googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title("")
                .snippet(""));
        marker.setVisible(false);

        markers.add(marker);
    }

    /**
     * The running flag blocks a second start while a frame is in progress; frames still pending
     * between two frames are dropped, so only one frame chain plays.
     */
    public void startAnimation() {
        if (!running) {
            stopAnimator();
            animator.startWhenReady();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The list must not be empty, because the start and end pins read the first and last marker.
     * The map is cleared first, so the old route, pins and stop dots disappear; playback of the
     * old route stops, and the next play starts at the first point.
     */
    public void showHistory(List<HistoryResponse> historyResponses) {

        stopAnimator();
        keepRunning = false;
        animator.index = 0;
        points.clear();
        markers.clear();

        if (googleMap != null) {
            googleMap.clear();
        }


        // Only this class's earlier copy is cleared; the caller's list is copied below.
        if (this.historyResponses != null) {
            this.historyResponses.clear();
        }

        for (HistoryResponse historyResponse : historyResponses) {
            LatLng point = new LatLng(historyResponse.latitude, historyResponse.longitude);
            points.add(point);
        }

        // Copied in the same order as points, keeping it index-aligned with markers.
        this.historyResponses = new ArrayList<HistoryResponse>(historyResponses.size());
        for (HistoryResponse historyResponse : historyResponses) {
            this.historyResponses.add(historyResponse);
        }

        addMarkersForPoints();

        ArrayList<LatLng> currentRouteMarkers = new ArrayList<>();
        PolylineOptions polylineOptionsCurrentRoute = new PolylineOptions();
        // The full route is built from every marker position.
        for (int i = 0; i < points.size(); i++) {
            double currentRouteLat = markers.get(i).getPosition().latitude;
            double currentRouteLng = markers.get(i).getPosition().longitude;
            currentRouteMarkers.add(new LatLng(currentRouteLat, currentRouteLng));
        }
        polylineOptionsCurrentRoute.addAll(currentRouteMarkers);
        polylineOptionsCurrentRoute.width(15);
        polylineOptionsCurrentRoute.color(ContextCompat.getColor(getActivity(), R.color.polyline_color));
        if (routePolyline != null) {
            routePolyline.remove();
        }
        routePolyline = googleMap.addPolyline(polylineOptionsCurrentRoute);

        // The start pin goes on the first marker and the end pin on the last. For a one-record
        // list, both sit on the same point.
        MarkerOptions startOptions = new MarkerOptions()
                .position(markers.get(0).getPosition())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a))
                .title("Başlangıç")
                .snippet("Başlangıç");


        googleMap.addMarker(startOptions);

        MarkerOptions endOptions = new MarkerOptions()
                .position(markers.get(markers.size() - 1).getPosition())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b))
                .title("Bitiş")
                .snippet("Bitiş");
        googleMap.addMarker(endOptions);

        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            bounds.include(marker.getPosition());
        }

        // Fits the camera to every point with 20 px padding.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 20);
        googleMap.animateCamera(cameraUpdate);

    }

    /**
     * Draws the route travelled so far in place of the one drawn before it.
     */
    private void replaceProgressPolyline(PolylineOptions options) {
        if (progressPolyline != null) {
            progressPolyline.remove();
        }
        progressPolyline = googleMap.addPolyline(options);
    }

    public void stopAnimator() {
        // index is kept, so the next start replays the current segment from its beginning unless
        // it sits on the last marker.
        if (animator != null) {
            animator.cancelScheduled();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback stops when the fragment pauses.
        stopAnimator();
    }

    @Override
    protected void initMap() {
        super.initMap();

        SharedPreferences mapSettingsPreferences = SharedPreferenceManager.getPreferences(VUser.getInstance().getContext().getApplicationContext(), "data_sc_pref");

        // The map type follows the stored satellite flag: hybrid when true, normal otherwise. The
        // traffic and location flags are passed along as stored.
        if (mapSettingsPreferences.getBoolean("satellite", false)) {
            setMapType(GoogleMap.MAP_TYPE_HYBRID, mapSettingsPreferences.getBoolean("traffic", false), mapSettingsPreferences.getBoolean("location", false));
        } else {
            setMapType(GoogleMap.MAP_TYPE_NORMAL, mapSettingsPreferences.getBoolean("traffic", false), mapSettingsPreferences.getBoolean("location", false));
        }

        setTrafficEnabled(false);

        // The hidden markers are dropped while historyResponses stays. Playback cannot start until
        // showHistory rebuilds at least two markers.
        markers.clear();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
