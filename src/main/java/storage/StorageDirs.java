package storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where recordings are kept: the app's own files, or with "internalStorage" off, the shared music
 * folder, which needs the storage permissions below API 29.
 */
public class StorageDirs {
    public static File getDirectory(Context context) {
        // An unset preference means the app's own files. Only the path is built; no directory is
        // created here.
        if (context.getSharedPreferences("superhearing", Context.MODE_PRIVATE).getBoolean("internalStorage", true)) {
            return new File(context.getFilesDir(), "recordings");
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "recordings");
    }
}
