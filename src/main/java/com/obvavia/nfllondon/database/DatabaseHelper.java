/*
 * Manages one SQLite file per event, named after the event id, whose content comes from copying a
 * prebuilt database file instead of creating a schema in SQL. To check whether the file exists, it
 * tries to open it read-only. initialize copies from the raw resource that matches the event, and
 * copyFromStream copies from a caller's stream. Both first let SQLiteOpenHelper create a file at
 * the target path, then overwrite it byte by byte. Only the raw resource copy clears the cache
 * directory and the default preferences afterwards. exportToSdCard copies the current file out to
 * a storage directory.
 */
package com.obvavia.nfllondon.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvavia.nfllondon.utils.AppLog;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.acra.ErrorReporter;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = AppLog.getTag(DatabaseHelper.class);
    /**
     * For event id "123" this gives the file "123.sqlite" and the raw resource "db123".
     */
    private static String DB_NAME_FORMAT = "%1$s.sqlite";
    private static String DB_RAW_RESOURCE_FORMAT = "db%1$s";
	private final int bufferSize = 23*1024;	
	private SQLiteDatabase database;
	private final Context context;
	private String databaseFileName;
	private String rawResourceName;
    private String databasePath;

	public DatabaseHelper(Context context, String eventId) {
		// The version is fixed at 1 and onUpgrade is empty, so the version never triggers schema
		// changes.
		super(context, String.format(DB_NAME_FORMAT, eventId), null, 1);
		this.context = context;
		this.databaseFileName = String.format(DB_NAME_FORMAT, eventId);
		this.rawResourceName = String.format(DB_RAW_RESOURCE_FORMAT, eventId);
		this.databasePath = context.getDatabasePath(databaseFileName).getPath();
	}
	
	public String getDatabaseFileName(){
		return databaseFileName;
	}

	public void initialize() {
		// Can't Open Existing DB so Copy Default DB
		if (!databaseExists()) {
			// Triggers super method to instantiate DB structure
			getReadableDatabase().close();
			try {
				
				copyFromRawResource();

			} catch (IOException e) {
				// The IOException is wrapped in an unchecked Error, so it gets past callers that
				// catch Exception.
				throw new Error("Error copying database", e);
			}
		}
	}
	
	public void copyFromStream(InputStream inputStream) {
		// Can't Open Existing DB so Copy Default DB
		if (!databaseExists()) {
			// Triggers super method to instantiate DB structure
			getReadableDatabase().close();
			try {
				
				// The caller owns this stream. It is not closed here, and the copied-data cache
				// and preferences are kept.
				copyStream(inputStream, true);

			} catch (IOException e) {
				throw new Error("Error copying database", e);
			}
		}
	}

	protected boolean databaseExists() {
		return canOpenDatabase(databasePath);
	}

	protected boolean canOpenDatabase(String filePath) {

		SQLiteDatabase checkDB = null;
		
		try {
			// A missing or unreadable file throws here. The exception is logged, checkDB stays
			// null, and the method returns false.
			checkDB = SQLiteDatabase.openDatabase(filePath, null,
					SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		} catch (SQLiteException e) {

			AppLog.error(TAG, "checkDatabase", e);

		}

		if (checkDB != null) {

			// The handle is used only to test opening and is closed at once.
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creation occurs during copy
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades are ignored

	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}
	
	public void deleteDatabaseFile(){
		// Closing first releases the helper's open handles before the file is removed.
		this.close();
		context.deleteDatabase(databaseFileName);
	}

	protected void copyFromRawResource() throws IOException {
		Resources res = context.getResources();
		// If no raw resource has this name, getIdentifier returns 0 and openRawResource throws
		// Resources.NotFoundException.
		int dbResourceID = res.getIdentifier(rawResourceName, "raw", context.getPackageName());
		InputStream inputStream = res.openRawResource(dbResourceID);
		
		try {
			copyStream(inputStream, false);
		} finally {
			// Closed in finally so the resource stream is released even if the copy fails.
			inputStream.close();
		}
	}
	
	protected void copyStream(InputStream inputStream, boolean preserveResetState) throws IOException{
		AppLog.info(TAG, "Copy Database - " + databaseFileName);
		// Opening the output stream truncates the file that the earlier getReadableDatabase call
		// created.
		FileOutputStream out = new FileOutputStream(databasePath);
		try {
			byte[] buffer = new byte[bufferSize];
			int length;
			// read returns -1 at end of stream, and each write copies only the bytes actually
			// read, so a short last chunk is written without padding.
			while ((length = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}

			out.flush();

			// Force the written bytes to the device
			try {
				if (out != null) {
					out.getFD().sync();
				}
			} catch (IOException e) {
				// A sync failure is reported silently and not rethrown, so the copy still counts
				// as a success.
				ErrorReporter.getInstance().handleSilentException(e);
			}
		} finally {
			out.close();
		}
		
		// Only the raw-resource path resets state, because data cached for an earlier database
		// would no longer match the new one.
		if(!preserveResetState){
			resetCopyState();
		}
	}
	
	public void exportToSdCard() throws IOException{
		AppLog.info(TAG, "Copy Database To SD Card - " + databaseFileName);
		
		InputStream in = new FileInputStream(databasePath);
		try {
			StringBuilder outFileName = new StringBuilder(StorageUtils
					.getDirectory(context, "database", true, false).getPath()).append(File.separator).append("eventdata.sql");
			// Any earlier export at this path is overwritten.
			FileOutputStream out = new FileOutputStream(outFileName.toString());
			try {
				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[bufferSize];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}

				out.flush();

				// Force the written bytes to the device
				try {
					if (out != null) {
						out.getFD().sync();
					}
				} catch (IOException e) {
					ErrorReporter.getInstance().handleSilentException(e);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	
	private void resetCopyState(){
		// Empties the cache directory, then clears and commits the default preferences, so cached
		// values are rebuilt from the newly copied database.
		StorageUtils.deleteContents(StorageUtils.getCacheDirectory(context, true));
		// Reset Cached Values
		AppSettings.PreferenceEditor editor = AppSettings.getDefaultSettings(context).edit();
		editor.clear();
		editor.commit();
	}

}
