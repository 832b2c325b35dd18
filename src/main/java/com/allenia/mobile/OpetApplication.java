package com.allenia.mobile;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.allenia.mobile.api.ApiHelper;
import com.allenia.mobile.model.VUser;
import com.allenia.mobile.model.VUserDashboardSummary;
import com.garrevo.common.api.VApiHelper;
import com.garrevo.common.helpers.timber.FileLoggingTree;
import com.garrevo.common.helpers.timber.RemoteReportingTree;
import com.garrevo.common.helpers.work.PurgeImageFolderWorker;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The app's start: sets up the API helper, the user model with its context, the dashboard
 * summary, logging and the periodic purge of cached images.
 */
public class OpetApplication extends Application {

    /**
     * Unique work name. Renaming it leaves any purge queued under the old name running beside the
     * new one.
     */
    public static final String PURGE_IMAGES_WORK = "purgeImageFolder";

    @Override
    public void onCreate() {
        super.onCreate();

        // Both trees are planted first, so every setup step below can already log.
        Timber.plant(new FileLoggingTree());
        Timber.plant(new RemoteReportingTree());

        VApiHelper.setInstance(new ApiHelper());

        VUser.getInstance().setContext(this);
        VUser.getInstance().setDashboardSummary(VUserDashboardSummary.createInstance());

        // Library manifests are not merged into the app's, so WorkManager is started here.
        WorkManager.initialize(this, new Configuration.Builder().build());
        // KEEP leaves an already scheduled purge and its timing alone, so each app start does not
        // push the next 12-hour run back.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(PURGE_IMAGES_WORK,
                ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(PurgeImageFolderWorker.class, 12, TimeUnit.HOURS).build());
    }
}
