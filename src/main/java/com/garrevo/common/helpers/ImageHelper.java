package com.garrevo.common.helpers;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Creates new files in the app's files folder and the content Uri other apps (camera, share
 * targets) are given for them, through the app's FileProvider ("<package>.fileprovider").
 */
public class ImageHelper {

    public static class PhotoFileResult {
        public String path;
        public Uri uri;

        PhotoFileResult(File file, Uri uri) {
            // The absolute path is kept for reading the file back. The Uri is what other apps are
            // given.
            this.path = file.getAbsolutePath();
            this.uri = uri;
        }
    }

    /**
     * A new empty file named "name_<unique>.extension" in the files folder, outside files/images,
     * which PurgeImageFolderWorker empties of files older than 12 hours; a null extension gives a
     * JPEG file.
     */
    public static PhotoFileResult createPhotoFile(Context context, String name, String extension) {
        return createFile(context, name, extension == null ? "jpg" : extension);
    }

    /**
     * A new empty file named "name_<unique>.extension" in the files folder.
     */
    public static PhotoFileResult createFile(Context context, String name, String extension) {
        File folder = context.getFilesDir();
        try {
            // createTempFile puts a random number between prefix and suffix, so the name is new:
            // "scan" gives scan_<digits>.jpg. The file exists, empty, on return.
            File file = File.createTempFile(name + "_", "." + extension, folder);
            // The authority must match the manifest's provider, and its paths must cover the files
            // folder, or this throws.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            return new PhotoFileResult(file, uri);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create file in " + folder, e);
        }
    }
}
