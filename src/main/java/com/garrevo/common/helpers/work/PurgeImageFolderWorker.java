/*
 * Background work task that deletes files in the app's private images folder once their
 * last-modified time is more than twelve hours old. doWork runs deleteOldImages with the
 * application context, logs the start and the end, and catches any throwable, so the work always
 * reports success.
 */
package com.garrevo.common.helpers.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;

import org.joda.time.DateTime;

import timber.log.Timber;

public class PurgeImageFolderWorker extends Worker {

    public PurgeImageFolderWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void deleteOldImages(Context context) {
        File dataFolder = new File(context.getFilesDir(), "images");

        if (!dataFolder.exists()) {
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be read; both that and
        // an empty folder end the run here.
        File[] files = dataFolder.listFiles();

        if (files == null || files.length <= 0){
            return;
        }

        // Example: at 20:00 the limit is 08:00, so a file last modified at 07:30 is deleted and
        // one modified at 09:00 is kept.
        DateTime createdLimit = DateTime.now().minusHours(12);

        for (File file : files) {
            DateTime lastModified = new DateTime(file.lastModified());
            if (lastModified.isBefore(createdLimit)) {
                try {
                    // A failed delete returns false rather than throwing; it is logged, and the
                    // loop goes on to the next file.
                    if (file.delete()) {
                        Timber.i("Deleted: %s", file.getName());
                    } else {
                        Timber.i("Unable to delete: %s", file.getName());
                    }
                } catch (Throwable t) {
                    Timber.e(t, "purgeImageFolder file delete error");
                }
            }
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Timber.i("PurgeImageFolderWorker started");

        try {
            deleteOldImages(getApplicationContext());
        } catch (Throwable t) {
            Timber.wtf(t, "purgeImageFolder general error");
        }

        Timber.i("PurgeImageFolderWorker finished");

        // Success is returned even after a caught error, so WorkManager does not schedule a retry
        // for this run.
        return Result.success();
    }
}
