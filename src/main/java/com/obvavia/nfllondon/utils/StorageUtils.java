package com.obvavia.nfllondon.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders. All but the cache live under one storage root: the app's external files folder,
 * or its internal files folder when there is no external storage. Callers write into or read from a
 * folder right away, so every folder handed out exists. The two flags the callers pass do not
 * change the place: readers and writers of one tree pass different flags for the same folder.
 */
public class StorageUtils {

    public static File getStorageDirectory(Context context, boolean create) {
        File root = context.getExternalFilesDir(null);
        return mkdirs(root != null ? root : context.getFilesDir());
    }

    public static File getDirectory(Context context, String name, String child, boolean flag1, boolean flag2) {
        File dir = new File(getStorageDirectory(context, true), name);
        return mkdirs(child == null ? dir : new File(dir, child));
    }

    public static File getDirectory(Context context, String name, boolean flag1, boolean flag2) {
        return getDirectory(context, name, null, flag1, flag2);
    }

    public static File getStorageDirectory(Context context, String name, boolean flag1, boolean flag2) {
        return getDirectory(context, name, flag1, flag2);
    }

    public static File getStorageDir(Context context, String name, boolean flag1, boolean flag2) {
        return getDirectory(context, name, flag1, flag2);
    }

    public static File getDir(Context context, String name, boolean flag1, boolean flag2) {
        return getDirectory(context, name, flag1, flag2);
    }

    /** events/<eventId>/<name>/<sub>; sub may start with '/' or not. */
    public static File getEventDirectory(Context context, int eventId, String name, String sub, boolean flag1, boolean flag2) {
        return getDirectory(context, "events", eventId + File.separator + name + File.separator + (sub == null ? "" : sub), flag1, flag2);
    }

    public static File getDir(Context context, int eventId, String name, String sub, boolean flag1, boolean flag2) {
        return getEventDirectory(context, eventId, name, sub, flag1, flag2);
    }

    public static File getCacheDirectory(Context context, boolean create) {
        return mkdirs(context.getCacheDir());
    }

    /** Deletes everything inside the folder, keeping the folder. */
    public static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /** Writes the stream into the file, replacing it, and closes the stream. */
    public static void copyToFile(InputStream in, File target) throws IOException {
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int length; (length = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** A file of the current skin, e.g. button.png, at the screen's density; null when the skin lacks it. */
    public static Drawable loadDrawable(Context context, String fileName) {
        File file = new File(getDirectory(context, "skins", false, true), AppSettings.getSkinName(context) + File.separator + fileName);
        return file.exists() ? new BitmapDrawable(context.getResources(), file.getPath()) : null;
    }

    private static File mkdirs(File dir) {
        dir.mkdirs();
        return dir;
    }
}
