package com.obvavia.nfllondon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvavia.nfllondon.EventApplication;
import com.obvavia.nfllondon.types.CodedValue;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.DetailFlag;
import com.obvavia.nfllondon.types.FeatureFlag;
import com.obvavia.nfllondon.types.FeatureFlags;
import com.obvavia.nfllondon.types.FlagUtil;
import com.obvavia.nfllondon.types.ShareOption;

import java.util.Map;
import java.util.Set;

/**
 * The settings of one event: a cache of the event database's Settings table, kept in the
 * SharedPreferences file named after the event. Values from the table arrive as strings, so the
 * typed readers accept both stored numbers and numeric strings.
 */
public class AppSettings {

    private static final String SKIN_PREFERENCES = "skin";
    private static final String SELECTED_SKIN = "Selected_Skin";

    /** The editor that getEditor() hands out. */
    public interface SettingsEditor extends SharedPreferences.Editor {
    }

    /** The editor that edit() hands out: the same editor under its other name. */
    public interface PreferenceEditor extends SettingsEditor {
    }

    private final SharedPreferences preferences;

    private AppSettings(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ----- factories and the current event

    public static AppSettings getSettings(Context context, String name) {
        return new AppSettings(context, name);
    }

    public static AppSettings getInstance(Context context, String name) {
        return getSettings(context, name);
    }

    /** The settings of the current event. */
    public static AppSettings getInstance(Context context) {
        return getSettings(context, getSettingsName(context));
    }

    public static AppSettings getDefaultSettings(Context context) {
        return getInstance(context);
    }

    /** The current skin names the current event; the default is the event the app ships. */
    public static String getSkinName(Context context) {
        return context.getApplicationContext().getSharedPreferences(SKIN_PREFERENCES, Context.MODE_PRIVATE)
                .getString(SELECTED_SKIN, EventApplication.getDefaultSkin());
    }

    public static void setCurrentSkin(Context context, String skinName) {
        context.getApplicationContext().getSharedPreferences(SKIN_PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(SELECTED_SKIN, skinName).commit();
    }

    public static String getDatabaseName(Context context) {
        return getSkinName(context);
    }

    public static String getSettingsName(Context context) {
        return getSkinName(context);
    }

    public static String getSelectedInstance(Context context) {
        return getInstance(context).getString("Selected_InstanceID", "");
    }

    private static AppSettings current() {
        return getInstance(EventApplication.getAppContext());
    }

    public static String getString(String key) {
        return current().getString(key, "");
    }

    // ----- flags: a bit field under <prefix>FeatureFlags, <prefix>ShareOptions, <prefix>DetailFlags

    private static boolean hasFlag(String key, CodedValue flag) {
        return FlagUtil.hasFlag(current().getInt(key, 0), flag);
    }

    public static boolean isEnabled(FeatureFlags flag) {
        return hasFlag("FeatureFlags", flag);
    }

    public static boolean isPrefixFeatureEnabled(String prefix, FeatureFlag flag) {
        return hasFlag(prefix + "FeatureFlags", flag);
    }

    public static boolean isFeatureEnabled(DataType type, int index, FeatureFlag flag) {
        return isPrefixFeatureEnabled(DataType.settingPrefix(type, index), flag);
    }

    public static boolean isShareOptionEnabled(DataType type, int index, ShareOption option) {
        return hasFlag(DataType.settingPrefix(type, index) + "ShareOptions", option);
    }

    public static boolean isDetailFlagSet(DataType type, int index, DetailFlag flag) {
        return hasFlag(DataType.settingPrefix(type, index) + "DetailFlags", flag);
    }

    public static boolean isDetailFlagEnabled(DataType type, int index, DetailFlag flag) {
        return isDetailFlagSet(type, index, flag);
    }

    // ----- instance readers

    public String getString(String key, String defValue) {
        Object value = read(key);
        return value == null ? defValue : String.valueOf(value);
    }

    public int getInt(String key, int defValue) {
        return (int) getLong(key, defValue);
    }

    public long getLong(String key, long defValue) {
        Object value = read(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? defValue : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * The stored value: text as the Settings table gives it, or a number written through the
     * editor. Reads the one key, so a list binding many settings does not copy all of them.
     */
    private Object read(String key) {
        try {
            return preferences.getString(key, null);
        } catch (ClassCastException e) {
            return preferences.getAll().get(key);
        }
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public PreferenceEditor getEditor() {
        return new Editor(preferences.edit());
    }

    public PreferenceEditor edit() {
        return getEditor();
    }

    /** Told of changes to these settings (held weakly, as SharedPreferences holds it). */
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    private static class Editor implements PreferenceEditor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public SharedPreferences.Editor putString(String key, String value) { editor.putString(key, value); return this; }
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) { editor.putStringSet(key, values); return this; }
        public SharedPreferences.Editor putInt(String key, int value) { editor.putInt(key, value); return this; }
        public SharedPreferences.Editor putLong(String key, long value) { editor.putLong(key, value); return this; }
        public SharedPreferences.Editor putFloat(String key, float value) { editor.putFloat(key, value); return this; }
        public SharedPreferences.Editor putBoolean(String key, boolean value) { editor.putBoolean(key, value); return this; }
        public SharedPreferences.Editor remove(String key) { editor.remove(key); return this; }
        public SharedPreferences.Editor clear() { editor.clear(); return this; }
        public boolean commit() { return editor.commit(); }
        public void apply() { editor.apply(); }
    }
}
