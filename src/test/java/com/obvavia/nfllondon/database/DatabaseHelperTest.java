/*
 * Exercises DatabaseHelper through the app's content provider at the sql URI. Queries pass raw SQL
 * as the selection and read the first column of the first row; statements go through update under
 * the "sql" key. The provider opens the database of the current skin, so tests switch skins to
 * make it release one file or open another. The tests cover the copy made once at start, a fresh
 * copy and settings refill after the file is deleted, installing a second event from a stream, and
 * exporting the file.
 */
package com.obvavia.nfllondon.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obvavia.nfllondon.EventApplication;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * The provider URI that accepts raw SQL for both reading and writing.
     */
    private static final Uri SQL = Uri.parse("content://com.obvavia.nfllondon/sql");
    private final EventApplication app = (EventApplication) RuntimeEnvironment.getApplication();

    /**
     * Returns the first column of the first row as text; each query here yields one row.
     */
    private String query(String sql) {
        Cursor c = app.getContentResolver().query(SQL, null, sql, null, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    /**
     * Runs a statement by putting its text under "sql" in the update's ContentValues.
     */
    private void execute(String sql) {
        ContentValues values = new ContentValues();
        values.put("sql", sql);
        app.getContentResolver().update(SQL, values, null, null);
    }

    /** Makes the provider let go of the current event's file by reading another event once. */
    private void leaveEvent() {
        AppSettings.setCurrentSkin(app, "other");
        query("SELECT 1");
        // The skin is set back to event so that later queries in the test reach the event database
        // again.
        AppSettings.setCurrentSkin(app, "event");
    }

    @Test
    public void initializeCopiesOnceAndACopyRefillsTheSettingsAtTheNextStart() {
        // The app's start copied the shipped database and filled the event's settings from it
        assertEquals("GameDay", AppSettings.getInstance(app).getString("EventName", ""));
        execute("UPDATE Events SET Name = 'Kept' WHERE _id = 1");
        // A second initialize on an existing file keeps the edit made just before, so the shipped
        // database is copied only when no file is there.
        new DatabaseHelper(app, "event").initialize();
        assertEquals("Kept", query("SELECT Name FROM Events WHERE _id = 1"));

        // The planted key shows below whether the settings are cleared when the database is copied
        // again.
        AppSettings.getInstance(app).edit().putString("Stale", "1").commit();
        leaveEvent();
        DatabaseHelper helper = new DatabaseHelper(app, "event");
        helper.deleteDatabaseFile();
        assertFalse(app.getDatabasePath("event.sqlite").exists());

        // Rerunning onCreate acts as a restart. It copies the shipped database afresh, restoring
        // the name "Kickoff Game", drops the planted key, and refills the event's settings from
        // the new copy.
        app.onCreate();
        assertEquals("Kickoff Game", query("SELECT Name FROM Events WHERE _id = 1"));
        AppSettings settings = AppSettings.getInstance(app);
        assertEquals("none", settings.getString("Stale", "none"));
        assertEquals("GameDay", settings.getString("EventName", ""));
        assertEquals(131186, settings.getInt("FeatureFlags", 0));
    }

    @Test
    public void copyFromStreamInstallsAnEventThatTheProviderOpensWhenItBecomesCurrent() throws Exception {
        // Installs the raw dbevent resource as child.sqlite, then edits it directly so the copy
        // can be told apart from the shipped file.
        new DatabaseHelper(app, "child").copyFromStream(app.getResources().openRawResource(R.raw.dbevent));
        SQLiteDatabase child = SQLiteDatabase.openDatabase(app.getDatabasePath("child.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        child.execSQL("UPDATE Events SET Name = 'Child Game' WHERE _id = 1");
        child.close();
        // A readable file is kept: a second copy changes nothing, and no settings are cleared
        new DatabaseHelper(app, "child").copyFromStream(app.getResources().openRawResource(R.raw.dbevent));
        assertEquals("GameDay", AppSettings.getInstance(app).getString("EventName", ""));

        // With child as the current skin the provider reads child.sqlite and shows the edited
        // name; switching back shows the event file's own row.
        AppSettings.setCurrentSkin(app, "child");
        assertEquals("Child Game", query("SELECT Name FROM Events WHERE _id = 1"));
        AppSettings.setCurrentSkin(app, "event");
        assertEquals("Kickoff Game", query("SELECT Name FROM Events WHERE _id = 1"));
    }

    @Test
    public void exportToSdCardWritesACopyOfTheFile() throws Exception {
        // Moves the provider off the event first, so the event file is not the one it holds open
        // while the file is copied.
        leaveEvent();
        new DatabaseHelper(app, "event").exportToSdCard();
        // The export goes to the database directory as eventdata.sql and must match the source
        // byte for byte.
        File export = new File(StorageUtils.getDirectory(app, "database", true, false), "eventdata.sql");
        assertTrue(export.exists());
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("event.sqlite").toPath()), Files.readAllBytes(export.toPath()));
    }
}
