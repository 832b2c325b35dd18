/*
 * Holds the live state of one tracked vehicle and its map marker. getOrUpdate creates or refreshes
 * an instance from a vehicle-list response and registers it with VUser. Position, readings and
 * state arrive later through updateFromJson or updateFromInfo. Both read text values by key, fall
 * back to defaults, and hand the values to applyValues. applyValues parses them, derives an
 * AssetState, and builds or updates the cluster item, whose icon depends on that state.
 * updateFromSummary fills the dashboard totals separately.
 */
package com.allenia.mobile.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.allenia.mobile.api.model.response.DashboardSummaryResponseItem;
import com.allenia.mobile.util.ImageHelper;
import com.allenia.opet.R;
import com.garrevo.common.api.responses.fm.AssetInfoResponse;
import com.garrevo.common.api.responses.fm.GetVehiclesInAGroupResponse;
import com.garrevo.common.map.VClusterItem;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VAsset {

    /**
     * Both the print step and the parse step use this formatter, so JSON epoch millis round-trip
     * through this two-digit-year text and lose their milliseconds.
     */
    private final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("dd.MM.yy HH:mm:ss");
    private long assetId, movingTime, overallScore, canbusOdometer;
    private String plate, displayName;
    private LatLng position;
    private String address, postalCode;
    private double speed, containerTemperature, containerTemperature2, singleHumidity, humidity2;
    /**
     * Boxed so it can stay null until a reading arrives; getOdometer treats null as 0.
     */
    private Double odometer;
    private int fuelLevel, heading;

    private long totalKm, totalFuelConsumption, violationCount, idlingTime;
    private DateTime lastConnection;
    private Ignition ignition;
    private AssetState state;
    private VClusterItem clusterItem;

    /**
     * Sets only id, name and plate. Position, state and clusterItem stay null until applyValues
     * runs, and getIcon reads state.
     */
    private VAsset(GetVehiclesInAGroupResponse response) {
        updateFromResponse(response);
    }

    /**
     * Numbers go through Double.valueOf so that text like "12.0" parses. Fields are set in order,
     * so if a parse throws partway (the callers catch it), the earlier fields hold new values
     * while later fields, state and the marker keep their old ones.
     */
    private void applyValues(String latitude, String longitude, String ignition,
                             String address, String postalCode, String speed,
                             String heading, String odometerCanbus, String fuelLevel,
                             String odometer, String lastConnectionDate,
                             String containerTemperature, String containerTemperature2, String humidity, String humidity2) {

        this.position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        this.ignition = Ignition.getIgnition(ignition);
        this.address = address;
        this.postalCode = postalCode;
        this.speed = Double.valueOf(speed);
        this.heading = Double.valueOf(heading).intValue();
        this.lastConnection = lastConnectionDate == null ? null : this.timeFormatter.parseDateTime(lastConnectionDate);
        // Like heading, these may arrive with decimals ("12345.0") and are truncated.
        this.canbusOdometer = Double.valueOf(odometerCanbus).longValue();
        this.fuelLevel = Double.valueOf(fuelLevel).intValue();
        this.odometer = Double.valueOf(odometer);
        this.containerTemperature = Double.valueOf(containerTemperature);
        this.containerTemperature2 = Double.valueOf(containerTemperature2);
        this.singleHumidity = Double.valueOf(humidity);
        this.humidity2 = Double.valueOf(humidity2);

        // This must follow the assignment of ignition, speed and lastConnection, because getIcon
        // and the visibility below read the state.
        this.state = AssetState.getState(this.lastConnection, this.ignition, this.speed);

        // The marker is built once per asset and then changed in place, so whoever holds the
        // cluster item sees each update.
        if (this.clusterItem == null) {

            if (getDisplayName() != null) {
                // If displayName already contains the plate, it is used alone; otherwise the plate
                // is put in front. For example, plate "P1" with name "Van" gives "P1 Van", while
                // the name "P1 Van" stays as it is. Without a displayName, the plate alone is
                // used.
                if (!getDisplayName().contains(getPlate()))
                    this.clusterItem = new VClusterItem(getPosition(), String.format("%s %s", getPlate(), getDisplayName()), getAddress() + "\n" + getPostalCode(), getIcon());
                else
                    this.clusterItem = new VClusterItem(getPosition(), getDisplayName(), getAddress() + "\n" + getPostalCode(), getIcon());
            } else
                this.clusterItem = new VClusterItem(getPosition(), getPlate(), getAddress() + "\n" + getPostalCode(), getIcon());

            // The z-index takes the heading value, and only ACTIVE assets are made visible.
            clusterItem.setZIndex(this.heading);
            clusterItem.setVisible(this.state == AssetState.ACTIVE);
        } else {
            this.clusterItem.setPosition(this.getPosition());
            if (getDisplayName() != null) {
                if (getDisplayName().contains(getPlate()))
                    this.clusterItem.setTitle(getDisplayName());
                else
                    this.clusterItem.setTitle(String.format("%s %s", getPlate(), getDisplayName()));
            } else
                this.clusterItem.setTitle(getPlate());

            this.clusterItem.setSnippet(getAddress() + "\n" + getPostalCode());
            this.clusterItem.setIcon(getIcon());
            this.clusterItem.setZIndex(this.heading);
            this.clusterItem.setVisible(this.state == AssetState.ACTIVE);
        }
    }

    /**
     * Draws the car pin onto a blank bitmap of the same size, rotated about its centre by 180
     * minus heading. Heading 180 leaves it unrotated; heading 90 turns it 90 degrees clockwise.
     */
    private BitmapDescriptor createCarIcon() {
        Resources resources = VUser.getInstance().getContext().getResources();
        Bitmap rotatedCar = BitmapFactory.decodeResource(resources, R.drawable.pin_car_green_white);
        Bitmap rotatedBitmap = Bitmap.createBitmap(rotatedCar.getWidth(), rotatedCar.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedBitmap);
        canvas.rotate(180 - this.heading, rotatedCar.getWidth() / 2, rotatedCar.getHeight() / 2);
        canvas.drawBitmap(rotatedCar, 0, 0, null);
        BitmapDrawable canvasDrawable = new BitmapDrawable(resources, rotatedBitmap);

        Paint myPaint = new Paint();
        myPaint.setTextSize((float) 32);
        myPaint.setColor(Color.BLACK);
        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // This is drawn after the rotate call, so the text turns with the car. The speed is
        // truncated, so 47.9 becomes "47 km".
        canvas.drawText(((int) getSpeed()) + " km", 40, 30, myPaint);

        Drawable direction = resources.getDrawable(R.drawable.pin_direction_green);
        // LayerDrawable paints in array order, which puts the direction pin underneath and the
        // rotated car on top.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{direction, canvasDrawable});

        return BitmapDescriptorFactory.fromBitmap(ImageHelper.drawableToBitmap(layerDrawable));
    }

    /**
     * An existing asset keeps its readings and marker and gets only id, name and plate refreshed.
     * A new one is registered through addAsset, which also clears VUser's name caches and
     * selection.
     */
    public static VAsset getOrUpdate(GetVehiclesInAGroupResponse response) {
        VAsset asset = VUser.getInstance().getAssetById(response.vehicleId);
        if (asset != null)
            asset.updateFromResponse(response);
        else {
            asset = new VAsset(response);
            VUser.getInstance().addAsset(asset);
        }

        return asset;
    }

    private void updateFromResponse(GetVehiclesInAGroupResponse response) {
        this.assetId = response.vehicleId;
        this.displayName = response.displayName;
        this.plate = response.plate;
    }

    public void updateFromJson(String json) {

        // Gson reads untyped numbers as doubles, so text such as "1.0" reaches applyValues; that
        // is why every number is parsed with Double.valueOf.
        Map<String, Map> s = new Gson().fromJson(json, Map.class);

        try {
            String latitude = getValue(s, "LATITUDE", "0");
            String longitude = getValue(s, "LONGITUDE", "0");
            String ignition = getValue(s, "VEHICLE_IGNITION", "0");
            String addressInfo = getValue(s, "GEO_ADDRESS", "-");
            String postalCode = getValue(s, "POSTAL_CODE", "-");
            String speed = getValue(s, "TEMP_SPEED", "0");
            String canbusOdometer = getValue(s, "CANBUS_ODOMETER", "0");
            String fuelLevel = getValue(s, "FUEL_LEVEL", "0");
            String odometer = getValue(s, "ODOMETER", "0");
            String heading = getValue(s, "DIRECTION", "0");
            String containerTemperature = getValue(s, "CONTAINER_TEMPERATURE", "-900");
            String containerTemperature2 = getValue(s, "CONTAINER_TEMPERATURE2", "-900");
            String singleHumidity = getValue(s, "HUMIDITY", "-900");
            String humidity2 = getValue(s, "HUMIDITY2", "-900");
            String time = getValue(s, "LAST_CONNECTION_DATE", "0");

            // The epoch millis are formatted to text only so that applyValues can parse them back.
            // The default "0" becomes the start of 1970.
            applyValues(latitude, longitude, ignition, addressInfo, postalCode, speed, heading, canbusOdometer, fuelLevel, odometer,
                    this.timeFormatter.print(Double.valueOf(time).longValue()), containerTemperature, containerTemperature2, singleHumidity, humidity2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same keys and defaults as updateFromJson, but the values already arrive as text.
     * LAST_CONNECTION_DATE is already in the formatter's pattern, so it is passed through
     * unchanged.
     */
    public void updateFromInfo(Map<String, AssetInfoResponse> s) {

        try {
            String latitude = getInfoValue(s, "LATITUDE", "0");
            String longitude = getInfoValue(s, "LONGITUDE", "0");
            String ignition = getInfoValue(s, "VEHICLE_IGNITION", "0");
            String addressInfo = getInfoValue(s, "GEO_ADDRESS", "-");
            String postalCode = getInfoValue(s, "POSTAL_CODE", "-");
            String speed = getInfoValue(s, "TEMP_SPEED", "0");
            String canbusOdometer = getInfoValue(s, "CANBUS_ODOMETER", "0");
            String fuelLevel = getInfoValue(s, "FUEL_LEVEL", "0");
            String odometer = getInfoValue(s, "ODOMETER", "0");
            String heading = getInfoValue(s, "DIRECTION", "0");
            String containerTemperature = getInfoValue(s, "CONTAINER_TEMPERATURE", "-900");
            String containerTemperature2 = getInfoValue(s, "CONTAINER_TEMPERATURE2", "-900");
            String singleHumidity = getInfoValue(s, "HUMIDITY", "-900");
            String humidity2 = getInfoValue(s, "HUMIDITY2", "-900");
            // This default parses to the start of 1970, which getState treats as at least 36 hours
            // old, giving GPS_ERROR.
            String time = getInfoValue(s, "LAST_CONNECTION_DATE", "01.01.70 00:00:00");

            applyValues(latitude, longitude, ignition, addressInfo, postalCode, speed, heading, canbusOdometer, fuelLevel, odometer,
                    time, containerTemperature, containerTemperature2, singleHumidity, humidity2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAddress() {
        return this.address;
    }

    public String getPlate(){
        return this.plate;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public VClusterItem getClusterItem() {
        return this.clusterItem;
    }

    public int getFuelLevel() {
        return fuelLevel;
    }

    public double getSingleHumidity() {
        return singleHumidity;
    }

    public double getHumidity2() {
        return humidity2;
    }

    public enum AssetState {
        ACTIVE,
        IDLE,
        OFF,
        GPS_ERROR;

        /**
         * The checks run in order. A last connection 36 or more whole hours ago gives GPS_ERROR
         * whatever the ignition. Ignition OFF gives OFF. Ignition ON with a positive speed gives
         * ACTIVE. Anything else, such as ON at speed 0, gives IDLE. For example, 40 hours old, ON,
         * speed 50 gives GPS_ERROR.
         */
        public static AssetState getState(DateTime time, Ignition ignition, double speed) {
            Hours difference = Hours.hoursBetween(time, new DateTime());
            if (difference.getHours() >= 36)
                return AssetState.GPS_ERROR;
            else if (ignition == Ignition.OFF) {
                return AssetState.OFF;
            } else if (ignition == Ignition.ON && speed > 0) {
                return AssetState.ACTIVE;
            } else {
                return AssetState.IDLE;
            }
        }
    }

    public enum Ignition {
        ON,
        OFF;

        /**
         * The value is parsed as a double, so "1" and "1.0" give ON. Any other number, such as 0
         * or 2, gives OFF, and non-numeric text throws NumberFormatException.
         */
        public static Ignition getIgnition(String value) {
            Double ignition = Double.valueOf(value);
            if (ignition == 0)
                return Ignition.OFF;
            else if (ignition == 1)
                return Ignition.ON;
            else
                return Ignition.OFF;
        }
    }

    /**
     * ACTIVE draws a new rotated car icon on every call. The other states use fixed pins, and
     * GPS_ERROR shares the gray pin with the default branch.
     */
    public BitmapDescriptor getIcon() {
        switch (this.state) {

            case ACTIVE:
                return createCarIcon();

            case IDLE:
                return BitmapDescriptorFactory.fromResource(R.drawable.pin_yellow);

            case OFF:
                return BitmapDescriptorFactory.fromResource(R.drawable.pin_red);

            case GPS_ERROR:
                return BitmapDescriptorFactory.fromResource(R.drawable.pin_gray);

            default:
                return BitmapDescriptorFactory.fromResource(R.drawable.pin_gray);
        }
    }

    public long getIdlingTime() {
        return idlingTime;
    }

    public DateTime getLastConnection() {
        return lastConnection;
    }

    public LatLng getPosition() {
        return position;
    }

    public long getMovingTime() {
        return movingTime;
    }

    /**
     * Returns the larger of the two readings, so 12000 and 11950.5 give 12000.0.
     */
    public double getOdometer() {
        return Math.max(canbusOdometer, odometer == null ? 0 : odometer);
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getSpeed() {
        return speed;
    }

    public AssetState getState() {
        return this.state;
    }

    /**
     * An empty string counts as missing, just like a null entry or a null value.
     */
    public String getInfoValue(Map<String, AssetInfoResponse> s, String key, String defaultValue) {
        AssetInfoResponse value = s.get(key);
        return value != null && value.value != null && !"".equals(value.value) ? value.value : defaultValue;
    }

    /**
     * Unlike getInfoValue, an empty string is returned as it is. Any non-null value is turned into
     * text by concatenation.
     */
    public String getValue(Map<String, Map> s, String key, String defaultValue) {
        Map value = s.get(key);
        return value != null && value.get("value") != null ? "" + value.get("value") : defaultValue;
    }

    public Long getAssetId() {
        return assetId;
    }

    public double getContainerTemperature() {
        return containerTemperature;
    }

    public double getContainerTemperature2() {
        return containerTemperature2;
    }

    public long getViolationCount() {
        return violationCount;
    }

    /**
     * This overwrites the fuelLevel that applyValues also sets, so whichever runs last decides
     * what getFuelLevel returns.
     */
    public void updateFromSummary(DashboardSummaryResponseItem item) {
        this.totalKm = item.totalKm;
        this.totalFuelConsumption = item.totalFuelConsumption;
        this.fuelLevel = item.fuelLevel;
        this.violationCount = item.violationCount;
        this.idlingTime = item.idlingTime;
        this.movingTime = item.movingTime;
        this.overallScore = item.overallScore;
    }
}
