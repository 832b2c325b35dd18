package com.garrevo.common.helpers.timber;

import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Appends each log line to a per-day text file on external storage; one file per calendar day in
 * the default locale's date.
 */
public class FileLoggingTree extends Timber.DebugTree {

    /**
     * @return the log file, or {@code null} if the external storage or the log folder is not usable.
     */
    @Nullable
    private static File getLogFile(@NonNull String folder, @NonNull String filename) {
        // Returns null when external storage is not mounted or the folder cannot be created, so
        // callers must skip writing.
        if (isStorageMounted()) {
            // Get the log directory in the external storage
            File path = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath(), "com.allenia.opet" + File.separator + folder);

            // Make it, if it doesn't exist
            if (path.exists() || path.mkdirs()) {
                return new File(path, filename);
            }
        }

        return null;
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Opens, appends and closes the file on every call, so each line is on disk before the next
     * log call.
     */
    @Override
    protected void log(int priority, String tag, @NonNull String message, Throwable t) {
        try {
            // Formatters are built per call because SimpleDateFormat is not thread-safe and log
            // calls may come from any thread.
            SimpleDateFormat dateFilenameFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:SSS", Locale.getDefault());
            String formattedDate = dateFormatter.format(new Date());

            // The file name changes at midnight, e.g. "05-03-2024.txt", so a new file starts each
            // day.
            File logFile = getLogFile("Log", dateFilenameFormatter.format(new Date()) + ".txt");

            if (logFile != null) {
                // The second argument opens in append mode; without it each line would overwrite
                // the day's file.
                // try-with-resources closes the file even when append or flush throws.
                try (FileWriter fileWriter = new FileWriter(logFile, true)) {

                    fileWriter
                            .append(formattedDate)
                            .append(" : ")
                            .append(tag)
                            .append(" - ")
                            .append(message)
                            .append("\n");

                    fileWriter.flush();
                    fileWriter.close();
                }
            }

        } catch (Exception e) {
            // Failures are swallowed so that logging can never crash the caller.
        }
    }

    @Override
    protected String createStackElementTag(StackTraceElement element) {
        // Adds the caller's line number to the tag, e.g. "MainActivity - 42".
        return super.createStackElementTag(element) + " - " + element.getLineNumber();
    }
}
