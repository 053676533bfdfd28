/*
 * Copies files between paths, checks whether external storage may be written, publishes a file
 * into the shared Documents collection through MediaStore, and asks the media scanner to index a
 * file. The copy and the MediaStore save both move bytes with a FileChannel transferTo loop and
 * undo partial output on failure. copyFile deletes the destination, and the save deletes the
 * pending MediaStore entry. Results and errors go to AppLogger.
 */
package app.util;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

import kotlin.jvm.internal.Intrinsics;

public final class FileHelper
{
    public static final FileHelper INSTANCE = new FileHelper();

    private FileHelper() {
    }

    public final boolean copyFile(File src, File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        boolean isChanged = false;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            FileChannel inFC = in.getChannel();
            FileChannel outFC = out.getChannel();
            long position = 0;
            // transferTo may move fewer bytes than asked, so the loop resumes from position until
            // the whole file is sent. For example, if a 10 MB file moves 8 MB first, the next call
            // starts at 8 MB. Asking for the full size each time is harmless because the transfer
            // stops at end of file.
            while (position < inFC.size()) {
                position += inFC.transferTo(position, inFC.size(), outFC);
            }
            // This is set only after the loop ends, so any exception during opening or copying
            // leaves it false.
            isChanged = true;
        } catch (Exception e) {
            AppLogger.INSTANCE.error("FileIO#copyFile error:" + e.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                AppLogger.INSTANCE.error("FileIO#copyFile error:" + e.getMessage());
            }

        }
        // on failure, remove the partially written destination
        if (!isChanged) {
            if (dst.exists()) {
                dst.delete();
            }
        }

        AppLogger.INSTANCE.info("FileIO#copyFile result:" + isChanged);
        return isChanged;
    }

    /**
     * 是否允许写外部存储
     */
    public final boolean canWriteStorage(Context context) {
        // From Q up this is true without any check. From M to P it depends on the granted runtime
        // permission, and below M it stays true.
        var res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            res = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intrinsics.checkNotNull(context);
            res = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        return res;
    }

    /**
     * RELATIVE_PATH, IS_PENDING and the external_primary volume are API 29 features, so this path
     * assumes Android Q or later.
     */
    public final boolean saveToMediaStore(Context context, File file, String fileName) {
        var res = true;

        var values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.TITLE, fileName);
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/octet-stream");
        values.put(
                MediaStore.Files.FileColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOCUMENTS);
        // While IS_PENDING is 1, other apps do not see the entry as a finished file.
        values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);
        var collection = MediaStore.Files.getContentUri("external_primary");
        var resolver = context.getContentResolver();
        var fileUri = resolver.insert(collection, values);
        // If insert returns null, no entry was created, so there is nothing to delete.
        if (fileUri == null) {
            return false;
        }
        // errors while only closing the streams do not fail the save
        boolean copied = false;
        try (final FileInputStream in = new FileInputStream(file);
             ParcelFileDescriptor pfd = context.getContentResolver().
                     openFileDescriptor(fileUri, "w", null)) {
            // A null descriptor fails this check inside the try. The save is then reported as
            // failed and the entry is deleted.
            Intrinsics.checkNotNull(pfd);
            try (FileOutputStream out = new FileOutputStream(pfd.getFileDescriptor())) {
                FileChannel inFC = in.getChannel();
                FileChannel outFC = out.getChannel();
                long position = 0;
                while (position < inFC.size()) {
                    position += inFC.transferTo(position, inFC.size(), outFC);
                }
                copied = true;
            }
        } catch (Exception e) {
            // copied is true only when the exception came from closing a stream after the transfer
            // had finished.
            if (!copied) {
                res = false;
            }
            AppLogger.INSTANCE.error("FileIO#saveFileToMediaStore error:" + e.getMessage());
        }

        // The pending flag is cleared only when the copy finished; else the partial entry goes.
        if (res) {
            values.clear();
            values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
            resolver.update(fileUri, values, null, null);
        } else {
            resolver.delete(fileUri, null, null);
        }
        AppLogger.INSTANCE.info("FileIO#saveFileToMediaStore result:" + res);
        
        return res;
    }

    /**
     * Requests a media scan of the file at the given path, if it exists.
     */
    public final void scanMediaFile(Context context, String path) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(path, "path");

        File file = new File(path);
        // A path that does not exist is ignored. Otherwise the scan gets the SQLite MIME type and
        // no completion callback.
        if (file.exists()) {
            String[] filePaths = new String[]{path};
            String[] mimeTypes = new String[]{"application/x-sqlite3"};

            MediaScannerConnection.scanFile(
                    context.getApplicationContext(),
                    filePaths,
                    mimeTypes,
                    null
            );
        }

    }

}
