/*
 * Runs the skin install off the main thread: doInBackground streams the archive named by params[0]
 * into the cache folder, then walks its entries, handing any .sqlite entry to DatabaseHelper and
 * writing every other file under the skins folder. The archive is removed in the finally block,
 * whether the install succeeded, failed or returned early.
 */
package com.obvavia.nfllondon.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.obvavia.nfllondon.EventApplication;
import com.obvavia.nfllondon.database.DatabaseHelper;
import com.obvavia.nfllondon.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a skin archive (".../<id>_android_<density>.zip"), publishing the percentage done, then
 * unpacks it into skins/<id>, publishing -1 while copying; the archive's database becomes event
 * <id>'s database. The result is a Boolean: whether the skin was installed.
 */
public class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... params) {
		String url = (String) params[0];
		// The archive name is the text after the last '/'; e.g. ".../12_android_hdpi.zip" gives
		// "12_android_hdpi.zip" and skin id "12". A name without "_android_" makes substring(0,
		// -1) throw.
		String archiveName = url.substring(url.lastIndexOf('/') + 1);
		String skinId = archiveName.substring(0, archiveName.indexOf("_android_"));
		Context context = EventApplication.getAppContext();
		File archive = new File(StorageUtils.getCacheDirectory(context, true), archiveName);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Any status but 200 gives false before anything is written.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(archive);
			byte[] buffer = new byte[8192];
			long total = 0;
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				total += count;
				// getContentLength is -1 when the size is unknown, and then no percentages are
				// sent; e.g. 4096 of 16384 bytes sends 25. total is a long so total * 100 cannot
				// overflow.
				if (length > 0) {
					publishProgress(new Integer[] { (int) (total * 100 / length) });
				}
			}
			out.close();
			in.close();

			// -1 tells the progress receiver that downloading is done and unpacking has begun.
			publishProgress(new Integer[] { -1 });
			File skinDirectory = new File(StorageUtils.getDirectory(context, "skins", false, true), skinId);
			ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				if (entry.getName().endsWith(".sqlite")) {
					// The zip stream yields only the current entry's bytes, so the helper receives
					// just this database.
					new DatabaseHelper(context, skinId).copyFromStream(zip);
					continue;
				}
				File file = new File(skinDirectory, entry.getName());
				// Creates the folders for nested entry names such as "img/a.png".
				file.getParentFile().mkdirs();
				OutputStream fileOut = new FileOutputStream(file);
				// read returns -1 at the end of the current entry, not of the archive.
				while ((count = zip.read(buffer)) != -1) {
					fileOut.write(buffer, 0, count);
				}
				fileOut.close();
			}
			zip.close();
			return true;
		} catch (IOException e) {
			// Any I/O error gives false; files already unpacked stay in place.
			return false;
		} finally {
			archive.delete();
		}
	}
}
