/*
 * Shows an asset's trip history for the dashboard's date range and drives a playback through the
 * child fragment in map_container. onCreateView inflates or reuses the view, binds the text views
 * and wires three buttons that change the helper's running flag, direction, speed multiplier and
 * animator index. Loading goes through loadTripHistory, reached from setUserVisibleHint when the
 * tab becomes visible with an empty list, or from setAsset when isReady was set earlier. The
 * request callback filters the points, fills the address and date views and hands the list to the
 * helper; isReady and tripList together limit fetching to the empty-list case.
 */
package com.allenia.mobile.modules.singleasset.tab.history;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.allenia.mobile.api.model.response.HistoryResponse;
import com.allenia.mobile.model.VAsset;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.network.interfaces.HistoryInterface;
import com.allenia.opet.R;
import com.garrevo.common.api.VApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryFragment extends Fragment {

    public TextView addressText;
    public TextView eventTypeText;
    public TextView speedText;
    public TextView dateText;
    private LinearLayout historyContainer;
    private HistoryAnimationHelper animationHelper;

    /**
     * Kept by this instance so that it can reuse its last inflated view if inflation fails; it
     * must be detached from its old parent before being returned again.
     */
    private View cachedView;

    /**
     * Holds only points with nonzero coordinates; it is replaced by an empty list on every
     * onCreateView, so a recreated view loads again once visible.
     */
    private List<HistoryResponse> tripList;
    private VAsset asset;
    /**
     * Epoch milliseconds from the dashboard summary, sent to the server as decimal strings.
     */
    private long startTime;
    private long endTime;
    private RestAdapter restAdapter;
    /**
     * True only after the tab became visible while tripList was empty; cleared when a load starts
     * so setAsset cannot start a second request.
     */
    private boolean isReady = false;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removing the old parent first lets the framework attach the reused view to the new
        // container.
        if (cachedView != null) {
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null)
                parent.removeView(cachedView);
        }

        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            cachedView = inflater.inflate(R.layout.fragment_history, container, false);
        } catch (InflateException e) {
            /* keep the previously inflated view */
        }

        addressText = (TextView) cachedView.findViewById(R.id.address);
        speedText = (TextView) cachedView.findViewById(R.id.speed);
        dateText = (TextView) cachedView.findViewById(R.id.date);
        eventTypeText = (TextView) cachedView.findViewById(R.id.fragment_history_txtEventType);
        historyContainer = (LinearLayout) cachedView.findViewById(R.id.fragment_history);

        // The helper is looked up by id in the child manager, so the layout must hold it in
        // map_container before any button handler runs.
        animationHelper = (HistoryAnimationHelper) getChildFragmentManager().findFragmentById(R.id.map_container);
        tripList = new ArrayList<>();

        final ImageView playButton = (ImageView) cachedView.findViewById(R.id.playPauseButton);
        ImageView simulateSelectButton = (ImageView) cachedView.findViewById(R.id.simulateSelection);
        final ImageView rewindButton = (ImageView) cachedView.findViewById(R.id.rewindButton);

        playButton.setVisibility(View.VISIBLE);
        simulateSelectButton.setVisibility(View.VISIBLE);
        rewindButton.setVisibility(View.VISIBLE);

        playButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        simulateSelectButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        rewindButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

        restAdapter = VApiHelper.getInstance().createLongTimeoutRestAdapter();
        // Re-applies the stored asset so that a load waiting on isReady runs now that the views
        // and adapter exist.
        setAsset(asset);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction is reset before toggling, so play always resumes forward even after a
                // rewind step.
                animationHelper.forward = true;
                // Pausing only clears keepRunning; stopAnimator is not called on this path.
                if (!animationHelper.keepRunning) {
                    playButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pause_icon));
                    animationHelper.keepRunning = true;

                    animationHelper.startAnimation();
                }
                else {
                    playButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.play_icon));
                    animationHelper.keepRunning = false;
                }
            }
        });

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animationHelper.keepRunning) {
                    // increase the speed multiplier while it is at most 8
                    if (animationHelper.speedMultiplier <= 8) {
                        animationHelper.speedMultiplier++;
                    }
                }
                else {
                    // While paused, this steps back one point: speed resets to 4, direction turns
                    // backward, the index drops by one but not below 0, and the animator restarts
                    // from there.
                    animationHelper.keepRunning = false;
                    animationHelper.speedMultiplier = 4;
                    animationHelper.forward = false;

                    if (animationHelper.animator.index > 0) {
                        animationHelper.animator.index--;
                    }

                    animationHelper.stopAnimator();
                    animationHelper.startAnimation();
                }
            }
        });

        simulateSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationHelper.forward = true;
                if (animationHelper.keepRunning) {
                    // Lowers the multiplier down to 1: at 2 it becomes 1, and then the guard stops
                    // further decrements.
                    if (animationHelper.speedMultiplier >= 2)
                        animationHelper.speedMultiplier--;
                    if (animationHelper.speedMultiplier <= 5) {
                        animationHelper.forward = true;
                    }
                } else {
                    // While paused, this steps forward one point by advancing the index and
                    // restarting the animator.
                    animationHelper.keepRunning = false;
                    animationHelper.forward = true;
                    animationHelper.animator.index++;
                    animationHelper.stopAnimator();
                    animationHelper.startAnimation();
                }
            }
        });

        return cachedView;
    }

    @Override
    public void onDestroy() {
        // Clears the container's child views and stops the animator before the fragment is
        // destroyed.
        historyContainer.removeAllViews();
        animationHelper.stopAnimator();
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the screen on while the history tab is visible; history is fetched only once, when
        // the list is still empty, or by setAsset once the asset and the view are there.
        isReady = isVisibleToUser && (tripList == null || tripList.size() == 0);
        // The keep-screen-on flag is added while visible and cleared when hidden; both paths check
        // getActivity because it is null when the fragment is not attached.
        if (isVisibleToUser) {
            if (getActivity() != null)
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // verify that history is not previously loaded
            if (tripList != null && tripList.size() == 0) {

                // verify that we have asset number in order to load data
                if (asset != null && asset.getPlate() != null) {
                    loadTripHistory();
                }
            }
        } else if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * loads user trip history for current asset and displays animation on map
     */
    public void loadTripHistory() {

        // verify that fragment is properly added to activity
        if (!isAdded())
            return;
        // Cleared before the request so a later setAsset does not trigger a duplicate load while
        // this one is in flight.
        isReady = false;

        // An indeterminate, non-cancelable dialog blocks the screen until the success or failure
        // callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getResources().getString(R.string.LOADING));
        progressDialog.show();

        // The requested range is the dashboard summary's start and end dates converted to epoch
        // milliseconds.
        startTime = VUser.getInstance().getDashboardSummary().getStartDate().getMillis();
        endTime = VUser.getInstance().getDashboardSummary().getEndDate().getMillis();

        if (restAdapter == null) {
            restAdapter = VApiHelper.getInstance().createLongTimeoutRestAdapter();
        }

        // The call is asynchronous; the callbacks may arrive after the fragment is detached, hence
        // their attachment checks.
        restAdapter.create(HistoryInterface.class).getTripHistory(asset.getPlate(), String.valueOf(startTime), String.valueOf(endTime), new Callback<List<HistoryResponse>>() {
            @Override
            public void success(List<HistoryResponse> tripResponses, Response response) {

                // verify that fragment is still attached and is safe to use objects
                if (getActivity() == null)
                    return;

                if (!isAdded())
                    return;

                // Cleared before refilling so repeated loads replace the list instead of appending
                // to it.
                tripList.clear();

                for (HistoryResponse tripResponse : tripResponses) {
                    // Each response is stamped with the plate it was requested for.
                    tripResponse.carPlate = asset.getPlate();

                    double latitude = tripResponse.latitude;
                    double longitude = tripResponse.longitude;

                    // A point is dropped when either coordinate is exactly 0.0, so (41.0, 0.0) is
                    // skipped while (41.0, 29.0) is kept.
                    if (latitude != 0.0 && longitude != 0.0) {
                        tripList.add(tripResponse);
                    }
                }

                // The first kept point supplies the address and its measure date, shown as
                // day/month/year with a 24-hour time; the helper receives the list only when it is
                // non-empty.
                if (tripList.size() > 0) {
                    addressText.setText(tripList.get(0).generalAddress);
                    DateTime dateTime = new DateTime(tripList.get(0).measureDate);
                    dateText.setText(dateTime.toString("dd/MM/yyyy HH:mm"));
                    animationHelper.showHistory(tripList);
                }

                // The map is marked ready even when no point passed the filter.
                animationHelper.setMapReady(true);

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // verify that fragment is still attached and is safe to use objects
                if (getActivity() == null)
                    return;

                if (!isAdded())
                    return;

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The toast uses the context held by VUser, while the message text comes from this
                // fragment's resources.
                Toast.makeText(VUser.getInstance().getContext(), getResources().getString(R.string.NO_CONNECTION), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the asset even when no load follows, so setUserVisibleHint can use it later.
     */
    public void setAsset(VAsset asset) {
        this.asset = asset;
        // Loads only when isReady is set, that is when the tab is visible and its history was not
        // loaded yet; otherwise loading waits for the tab to become visible.
        if (isReady && asset != null) {
            loadTripHistory();
        }
    }
}
