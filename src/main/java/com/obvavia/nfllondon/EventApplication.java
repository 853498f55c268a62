package com.obvavia.nfllondon;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;

import com.obvavia.nfllondon.database.DatabaseHelper;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * At start: puts the files the app ships (skin art, weather icons, page templates) into storage
 * where they are absent, opens the current event's database (copying it from the raw resource the
 * first time) and fills the event's settings from its Settings table when they are empty.
 */
public class EventApplication extends Application {

    private static final String DEFAULT_SKIN = "event";
    private static final String STORAGE_ASSETS = "storage";

    private static EventApplication instance;

    public EventApplication() {
        instance = this;
    }

    public static EventApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getDefaultSkin() {
        return DEFAULT_SKIN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        installAssets(STORAGE_ASSETS, StorageUtils.getStorageDirectory(this, true));
        new DatabaseHelper(this, AppSettings.getDatabaseName(this)).initialize();
        loadSettings(this);
    }

    /** Fills the current event's settings from the database's Settings table when they are empty. */
    public static void loadSettings(Context context) {
        AppSettings settings = AppSettings.getInstance(context);
        if (!settings.getAll().isEmpty()) {
            return;
        }
        Uri uri = Uri.parse("content://" + context.getPackageName() + "/" + context.getString(R.string.settings_path));
        Cursor cursor = context.getContentResolver().query(uri, new String[] { "Name", "Value" }, null, null, null);
        if (cursor == null) {
            return;
        }
        AppSettings.PreferenceEditor editor = settings.edit();
        while (cursor.moveToNext()) {
            editor.putString(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
        editor.commit();
    }

    private void installAssets(String path, File target) {
        AssetManager assets = getAssets();
        try {
            String[] names = assets.list(path);
            if (names == null || names.length == 0) {
                if (!target.exists()) {
                    target.getParentFile().mkdirs();
                    StorageUtils.copyToFile(assets.open(path), target);
                }
                return;
            }
            for (String name : names) {
                installAssets(path + "/" + name, new File(target, name));
            }
        } catch (IOException e) {
            // A file that can't be copied stays absent; its reader falls back as it does for any missing file.
        }
    }
}
