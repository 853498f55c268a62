/*
 * Extracts downloaded zip archives into the app's storage, keeps the three JSON files in the
 * scripts folder (the asset catalog, the gallery index and the download queue) and offers a few
 * image helpers. Catalog data moves in one direction: an assets file is read by loadAssets,
 * changed by importAssets, mergeAssets, refreshAssetFiles or applyDownloadedVersions, and written
 * back by saveJson. Each pack carries a version (what is installed, 0 meaning nothing) and a
 * storeVersion (what is offered); buildDownloadQueue compares the two to pick the packs to fetch.
 * Every path comes from a format string built on getDirectory, which uses external storage when it
 * is mounted and the cache directory otherwise. The load methods must strip exactly the wrapper
 * that saveJson adds, so the two sides have to change together.
 */
package com.obvavia.nfllondon.photoflair.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;

import com.obvavia.nfllondon.photoflair.AppConstants;
import com.obvavia.nfllondon.photoflair.AppSession;
import com.obvavia.nfllondon.photoflair.objects.AssetsObject;
import com.obvavia.nfllondon.photoflair.objects.DownloadObject;
import com.obvavia.nfllondon.photoflair.objects.DownloadQueueObject;
import com.obvavia.nfllondon.photoflair.objects.FrameObject;
import com.obvavia.nfllondon.photoflair.objects.StickerObject;
import com.obvavia.nfllondon.photoflair.objects.StockPhotoObject;
import com.obvavia.nfllondon.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.SyncFailedException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.type.TypeReference;

/**
 * Has only static members and keeps no state in memory; the shared state is the files on disk, so
 * each method reloads what it needs and rewrites the whole file it changes.
 */
public class PhotoFlairStorage {

	/**
	 * Picks the target file in saveJson and whether it is wrapped: GALLERY and ASSETS are written
	 * inside a call expression, DOWNLOAD_QUEUE as bare JSON.
	 */
	public static enum JsonFileType {
		GALLERY, ASSETS, DOWNLOAD_QUEUE;
	}

	/**
	 * Writes each entry of the zip stream under targetDirectory and returns true only when the
	 * whole stream was read without an I/O error. It returns false on null arguments or when the
	 * target is a plain file; entries written before a failure stay on disk.
	 */
	public static boolean unzip(InputStream stream, File targetDirectory) {

		if (targetDirectory != null && stream != null) {
			// mkdir creates only the last level of the path, so the parent of targetDirectory must
			// already exist.
			if (!targetDirectory.exists()) {
				targetDirectory.mkdir();
			} else if (!targetDirectory.isDirectory()) {
				new Exception("Tried to unzip into a file instead of a directory.")
						.printStackTrace();
				return false;
			}
		} else {
			// Null arguments are reported by printing a stack trace, not by throwing, so callers
			// only ever see false.
			new NullPointerException().printStackTrace();
			return false;
		}

		ZipInputStream zis = new ZipInputStream(stream);
		try {
			ZipEntry ze;
			// getNextEntry positions the stream at the start of that entry's data, so the read
			// loop below drains only the current entry.
			while ((ze = zis.getNextEntry()) != null) {

				String entry_name = ze.getName();

				// This check on the full entry path skips top-level names starting with "__" or
				// "."; the check on the final name below also catches nested ones, e.g.
				// "images/.cache" passes here but fails there.
				if (!entry_name.startsWith("__") && !entry_name.startsWith(".")) {

					File targetFile = new File(targetDirectory, entry_name);
					// Canonical paths resolve "..", so an entry such as "../x" lands outside the
					// target and is skipped silently; an IOException from the check ends the
					// extraction with false.
					if (!isInsideDirectory(targetDirectory, targetFile)) {
						continue;
					}
					String targetEntryName = targetFile.getName();

					if (!targetEntryName.startsWith("__")
							&& !targetEntryName.startsWith(".")) {

						if (ze.isDirectory()) {
							targetFile.mkdir();
						}
						// Add .nomedia files to the app's media folders.
						if (entry_name.equals("css/")
								|| entry_name.equals("images/")
								|| entry_name.equals("scripts/")
								|| entry_name.equals("themes/")) {
							// Only exact top-level directory entries with a trailing slash match,
							// so this runs only when the archive lists those folders as entries;
							// mkdir above has just made the folder, and a failed create is only
							// logged.
							String nomediaPath = new StringBuilder(
									targetFile.getAbsolutePath()).append(
									"/.nomedia").toString();
							File nomediaFile = new File(nomediaPath);
							if (!nomediaFile.exists()) {
								try {
									nomediaFile.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						// Creating the parents lets archives that list files without their
						// directory entries extract correctly; for a directory entry it is a
						// no-op.
						targetFile.getParentFile().mkdirs();

						if (!ze.isDirectory()) {
							// An existing file at this path is overwritten.
							FileOutputStream fout = new FileOutputStream(
									targetFile);
							try {
								byte[] buffer = new byte[23 * 1024];
								int len;
								// read returns -1 at the end of the current entry, not of the
								// whole archive.
								while ((len = zis.read(buffer)) != -1) {
									fout.write(buffer, 0, len);
								}
								fout.flush();
								// sync pushes the bytes to the device before close, so a true
								// result means the files are on storage; a SyncFailedException
								// turns into false.
								fout.getFD().sync();
							} finally {
								fout.close();
							}
						}
					}
				}
			}

		} catch (FileNotFoundException e) {
			// FileNotFoundException and SyncFailedException are subclasses of IOException and are
			// handled the same way; each logs and returns false.
			e.printStackTrace();
			return false;
		} catch (SyncFailedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing the ZipInputStream also closes the caller's stream; a failure here is
				// ignored so it cannot change the result.
				zis.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * Extracts an archive in the same way as unzip, with two path rules added: an entry named
	 * exactly like the assets file is moved under scripts/, and entries starting with stickers,
	 * frames or stockPhotos make sure an images/ folder exists. No .nomedia files are created
	 * here.
	 */
	public static boolean unzipStoreArchive(InputStream stream,
			File targetDirectory) {

		if (targetDirectory != null && stream != null) {
			if (!targetDirectory.exists()) {
				targetDirectory.mkdir();
			} else if (!targetDirectory.isDirectory()) {
				new Exception("Tried to unzip into a file instead of a directory.")
						.printStackTrace();
				return false;
			}
		} else {
			new NullPointerException().printStackTrace();
			return false;
		}

		ZipInputStream zis = new ZipInputStream(stream);
		try {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {

				String entry_name = ze.getName();

				if (!entry_name.startsWith("__") && !entry_name.startsWith(".")) {
					// Only a top-level entry matches; for example the assets file becomes
					// "scripts/" plus its name and is written to targetDirectory/scripts.
					if (entry_name.equals(AppConstants.ASSETS_FILE_NAME)) {
						File targetSubDir = new File(new StringBuilder(
								targetDirectory.getPath()).append("/scripts")
								.toString());
						entry_name = "scripts/" + entry_name;

						// A plain file named scripts aborts the whole extraction with false, after
						// any earlier entries have been written.
						if (!targetSubDir.exists()) {
							targetSubDir.mkdir();
						} else if (!targetSubDir.isDirectory()) {
							new Exception(
									"Tried to unzip into a file instead of a directory.")
									.printStackTrace();
							return false;
						}
					}

					// These are prefix matches, so a name such as "stickersExtra/..." also
					// matches. Only images/ is created; the entry itself is still written at its
					// own path under targetDirectory.
					if (entry_name.startsWith("stickers")
							|| entry_name.startsWith("frames")
							|| entry_name.startsWith("stockPhotos")) {
						File targetSubDir = new File(new StringBuilder(
								targetDirectory.getPath()).append("/images")
								.toString());

						if (!targetSubDir.exists()) {
							targetSubDir.mkdir();
						} else if (!targetSubDir.isDirectory()) {
							new Exception(
									"Tried to unzip into a file instead of a directory.")
									.printStackTrace();
							return false;
						}
					}

					// From here the steps match unzip: the outside-target check, the filter on the
					// final name, directory creation and a synced write.
					File targetFile = new File(targetDirectory, entry_name);
					if (!isInsideDirectory(targetDirectory, targetFile)) {
						continue;
					}
					String targetEntryName = targetFile.getName();

					if (!targetEntryName.startsWith("__")
							&& !targetEntryName.startsWith(".")) {

						if (ze.isDirectory()) {
							targetFile.mkdir();
						}

						targetFile.getParentFile().mkdirs();

						if (!ze.isDirectory()) {
							FileOutputStream fout = new FileOutputStream(
									targetFile);
							try {
								byte[] buffer = new byte[23 * 1024];
								int len;
								while ((len = zis.read(buffer)) != -1) {
									fout.write(buffer, 0, len);
								}

								fout.flush();
								fout.getFD().sync();
							} finally {
								fout.close();
							}
						}
					}
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (SyncFailedException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				zis.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * Compares canonical paths, which resolve "." and ".." as well as symlinks. The separator is
	 * appended so that "/a/bc" does not count as inside "/a/b", while the directory itself does
	 * count. It throws if a path cannot be resolved.
	 */
	private static boolean isInsideDirectory(File directory, File file)
			throws IOException {
		String basePath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath + File.separator);
	}

	/**
	 * Reads the whole file as text in the platform charset, removes the saveJson wrapper and
	 * parses the rest with Jackson. It returns null when the file cannot be read or the JSON does
	 * not fit AssetsObject; errors are only logged.
	 */
	public static AssetsObject loadAssets(File file) {
		String jsonString = null;
		AssetsObject assetsObject = null;

		try {
			FileInputStream f = new FileInputStream(file);
			try {
				// The buffer is sized from available() and filled by a single read.
				byte[] buffer = new byte[f.available()];
				f.read(buffer);
				jsonString = new String(buffer);
			} finally {
				f.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (jsonString != null) {
			// Strips the wrapper that saveJson adds at the start and end, and every newline.
			String json = jsonString.replace("\n", "")
					.replaceFirst("^\\s*getAssetsJSON\\(", "").replaceFirst("\\);\\s*$", "");

			// For example, "getAssetsJSON({...});" becomes "{...}". Both patterns are anchored, so
			// a file without the wrapper passes through unchanged.
			ObjectMapper objectMapper = new ObjectMapper();
			try {
				assetsObject = objectMapper.readValue(json,
						new TypeReference<AssetsObject>() {
						});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return assetsObject;
	}

	/**
	 * Works like loadAssets for the gallery index: an array of string maps such as {"thumb":
	 * "galleryPhotos/name"}, as written by rebuildGalleryIndex. It returns null when reading or
	 * parsing fails.
	 */
	public static ArrayList<HashMap<String, String>> loadGallery(File file) {

		String jsonString = null;
		ArrayList<HashMap<String, String>> galleryArray = null;

		try {
			FileInputStream f = new FileInputStream(file);
			try {
				byte[] buffer = new byte[f.available()];
				f.read(buffer);
				jsonString = new String(buffer);
			} finally {
				f.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (jsonString != null) {
			String json = jsonString.replace("\n", "")
					.replaceFirst("^\\s*getGalleryJSON\\(", "").replaceFirst("\\);\\s*$", "");

			ObjectMapper objectMapper = new ObjectMapper();
			try {
				galleryArray = objectMapper
						.readValue(
								json,
								new TypeReference<ArrayList<HashMap<String, String>>>() {
								});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return galleryArray;
	}

	/**
	 * Reads the queue from the scripts folder without stripping anything, because saveJson writes
	 * this type unwrapped. It returns null for a null context, a missing file or a parse failure.
	 */
	public static DownloadQueueObject loadDownloadQueue(Context context) {
		String jsonString = null;
		DownloadQueueObject downloadQueue = null;

		if (context != null) {
			File file = new File(String.format(
					getScriptsPathFormat(context.getApplicationContext()),
					AppConstants.DOWNLOAD_QUEUE_FILE_NAME));
			try {
				FileInputStream f = new FileInputStream(file);
				try {
					byte[] buffer = new byte[f.available()];
					f.read(buffer);
					jsonString = new String(buffer);
				} finally {
					f.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (jsonString != null) {
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					downloadQueue = objectMapper.readValue(jsonString,
							new TypeReference<DownloadQueueObject>() {
							});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return downloadQueue;
	}

	/**
	 * Serializes the object with Jackson, wraps it according to the type and overwrites the
	 * matching file in the scripts folder. It returns false for a null context or a failure to
	 * serialize or write.
	 */
	public static boolean saveJson(Context context, JsonFileType jsonType,
			Object jsonObject) {
		if (context != null) {
			ObjectWriter objectWriter = new ObjectMapper().writer();

			String jsonOutput;
			try {
				jsonOutput = objectWriter.writeValueAsString(jsonObject);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}

			StringBuilder fileData = new StringBuilder();

			// An ASSETS object is written as "getAssetsJSON({...});" and a GALLERY one as
			// "getGalleryJSON([...]);", which is the form the load methods strip. DOWNLOAD_QUEUE
			// gets neither prefix nor suffix.
			if (jsonType == JsonFileType.ASSETS) {
				fileData.append("getAssetsJSON(");
			} else if (jsonType == JsonFileType.GALLERY) {
				fileData.append("getGalleryJSON(");
			}

			fileData.append(jsonOutput);

			if (jsonType != JsonFileType.DOWNLOAD_QUEUE) {
				fileData.append(");");
			}

			File file;
			if (jsonType == JsonFileType.ASSETS) {
				file = new File(String.format(
						getScriptsPathFormat(context.getApplicationContext()),
						AppConstants.ASSETS_FILE_NAME));
			} else if (jsonType == JsonFileType.GALLERY) {
				file = new File(String.format(
						getScriptsPathFormat(context.getApplicationContext()),
						AppConstants.GALLERY_FILE_NAME));
			} else if (jsonType == JsonFileType.DOWNLOAD_QUEUE) {
				file = new File(String.format(
						getScriptsPathFormat(context.getApplicationContext()),
						AppConstants.DOWNLOAD_QUEUE_FILE_NAME));
			} else {
				return false;
			}

			try {
				// createNewFile does nothing when the file exists, and throws when the scripts
				// folder is missing, since the path format never creates it. FileWriter then
				// truncates and rewrites the file in place with the platform charset.
				file.createNewFile();
				FileWriter fileWriter = new FileWriter(file);
				try {
					fileWriter.write(fileData.toString());
				} finally {
					fileWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Reads an assets file and writes it as the app's catalog, after copying each pack's version
	 * into storeVersion. On a first import the installed version is reset to 0. For example, a
	 * sticker at version 4 becomes storeVersion 4 and version 0 the first time, and stays at 4/4
	 * on a later import.
	 */
	public static boolean importAssets(Context context,
			File assetsArchiveFileReference, boolean importingFirstTime) {

		if (context == null) {
			return false;
		}

		AssetsObject assetsObject;
		assetsObject = loadAssets(assetsArchiveFileReference);

		if (assetsObject == null) {
			return false;
		} else {

			HashMap<String, StickerObject> stickerMap = assetsObject
					.getStickerHash();
			HashMap<String, FrameObject> frameMap = assetsObject.getFrameHash();
			HashMap<String, StockPhotoObject> stockPhotosMap = assetsObject
					.getStockPhotoHash();

			for (StickerObject stickerObject : stickerMap.values()) {
				stickerObject.setStoreVersion(stickerObject.getVersion());
				if (importingFirstTime) {
					stickerObject.setVersion(0);
				}
			}

			for (FrameObject frameObject : frameMap.values()) {
				frameObject.setStoreVersion(frameObject.getVersion());
				if (importingFirstTime) {
					frameObject.setVersion(0);
				}
			}

			for (StockPhotoObject stockPhotoObject : stockPhotosMap.values()) {
				stockPhotoObject.setStoreVersion(stockPhotoObject.getVersion());
				if (importingFirstTime) {
					stockPhotoObject.setVersion(0);
				}
			}

			// The result of the save is the result of the import.
			return saveJson(context, JsonFileType.ASSETS, assetsObject);
		}
	}

	/**
	 * Brings the catalog in line with what is on disk. Each pack folder under images/ (stickers,
	 * frames or stockPhotos, plus the key) is listed. A non-empty folder replaces the pack's file
	 * list. A missing or empty folder resets version to 0, marking the pack as not installed, and
	 * leaves its file list as it was.
	 */
	public static boolean refreshAssetFiles(Context context) {

		if (context == null) {
			return false;
		}

		AssetsObject assetsObject;
		assetsObject = loadAssets(new File(String.format(
				getScriptsPathFormat(context.getApplicationContext()),
				AppConstants.ASSETS_FILE_NAME)));

		if (assetsObject == null) {
			return false;
		} else {

			for (Entry<String, StickerObject> stickerEntry : assetsObject
					.getStickerHash().entrySet()) {
				File dir = new File(String.format(
						getStickersPathFormat(context),
						stickerEntry.getKey().toString()));
				File[] stickerDirList = dir.listFiles();

				StickerObject stickerObject = stickerEntry.getValue();
				if (stickerDirList != null && stickerDirList.length > 0) {
					ArrayList<String> fileNames = new ArrayList<String>();

					for (File sticker : stickerDirList) {
						String stickerName = sticker.getName();
						// Names containing "-pack" are left out of the list, e.g.
						// "summer-pack.zip" is dropped while "a.png" is kept; the order follows
						// listFiles, which is unspecified.
						if (!stickerName.contains("-pack")) {
							fileNames.add(stickerName);
						}
					}
					stickerObject.setFiles(fileNames);
				} else {
					stickerObject.setVersion(0);
				}
			}

			for (Entry<String, FrameObject> frameEntry : assetsObject
					.getFrameHash().entrySet()) {
				File dir = new File(String.format(getFramesPathFormat(context),
						frameEntry.getKey().toString()));
				File[] frameDirList = dir.listFiles();

				FrameObject frameObject = frameEntry.getValue();

				if (frameDirList != null && frameDirList.length > 0) {
					ArrayList<String> fileNames = new ArrayList<String>();

					for (File frame : frameDirList) {
						String frameName = frame.getName();
						if (!frameName.contains("-pack")) {
							fileNames.add(frameName);
						}
					}
					frameObject.setFiles(fileNames);
				} else {
					frameObject.setVersion(0);
				}

			}

			for (Entry<String, StockPhotoObject> stockPhotoEntry : assetsObject
					.getStockPhotoHash().entrySet()) {
				File dir = new File(String.format(
						getStockPhotosPathFormat(context),
						stockPhotoEntry.getKey().toString()));
				File[] stockPhotoDirList = dir.listFiles();

				StockPhotoObject stockPhotoObject = stockPhotoEntry.getValue();

				if (stockPhotoDirList != null && stockPhotoDirList.length > 0) {
					ArrayList<HashMap<String, String>> fileNames = new ArrayList<HashMap<String, String>>();
					for (File stockPhotoFile : stockPhotoDirList) {
						String stockPhotoFileName = stockPhotoFile.getName();
						if (!stockPhotoFileName.contains("-pack")) {
							HashMap<String, String> map = new HashMap<String, String>();
							// Stock photos are stored as maps with a relative path, e.g. key
							// "city" and file "a.jpg" give "images/stockPhotos/city/a.jpg".
							map.put("image",
									"images/stockPhotos/"
											+ stockPhotoEntry.getKey()
											+ "/"
											+ stockPhotoFileName);
							fileNames.add(map);
						}

					}
					stockPhotoObject.setFiles(fileNames);
				} else {
					stockPhotoObject.setVersion(0);
				}

			}

			// The queue is built from this refreshed object, so packs just reset to 0 can be
			// queued. The queue file is written before the catalog, and its result does not affect
			// the return value.
			buildDownloadQueue(context, assetsObject);
			return saveJson(context, JsonFileType.ASSETS, assetsObject);
		}
	}

	/**
	 * Writes a gallery index listing every entry of the gallery folder, subfolders and hidden
	 * files included, and returns how many there were. An empty or missing folder writes an empty
	 * array and returns 0. A null context writes nothing; the result of saveJson is ignored.
	 */
	public static int rebuildGalleryIndex(Context context) {

		int galleryCount = 0;
		if (context != null) {

			// Filling the slot with "" yields the gallery folder itself.
			File galleryFolder = new File(String.format(
					getGalleryPathFormat(context), ""));
			File[] galleryFiles = galleryFolder.listFiles();

			ArrayList<HashMap<String, String>> galleryArray = new ArrayList<HashMap<String, String>>();

			if (galleryFiles != null && galleryFiles.length > 0) {
				galleryCount = galleryFiles.length;

				for (File galleryFile : galleryFiles) {
					String fileName = galleryFile.getName();

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("thumb", "galleryPhotos/" + fileName);
					galleryArray.add(map);

				}

				saveJson(context, JsonFileType.GALLERY, galleryArray);

			} else {

				// If the gallery is empty, create an empty index
				saveJson(context, JsonFileType.GALLERY, galleryArray);

			}
		}

		return galleryCount;
	}

	/**
	 * Writes the download queue: the packs whose installed version is below storeVersion. When the
	 * session says to update only downloaded packs, packs at version 0 are also left out. For
	 * example, version 0 with store 2 is queued only when that flag is off, version 1 with store 2
	 * is always queued, and 2 with 2 never is. A null assetsObject is loaded from disk; if none
	 * can be read, the method returns false.
	 */
	public static boolean buildDownloadQueue(Context context,
			AssetsObject assetsObject) {

		if (context == null) {
			return false;
		}

		if (assetsObject == null) {
			assetsObject = loadAssets(new File(String.format(
					getScriptsPathFormat(context.getApplicationContext()),
					AppConstants.ASSETS_FILE_NAME)));
		}

		DownloadQueueObject downloadQueueObject = new DownloadQueueObject();

		if (assetsObject != null) {

			for (Entry<String, StickerObject> stickerEntry : assetsObject
					.getStickerHash().entrySet()) {

				if (!AppSession.getInstance().shouldOnlyUpdateDownloadedPacks()
						&& stickerEntry.getValue().getVersion() < stickerEntry
								.getValue().getStoreVersion()) {
					downloadQueueObject.getStickerHash().put(
							stickerEntry.getKey(), stickerEntry.getValue());
				} else if (stickerEntry.getValue().getVersion() != 0
						&& stickerEntry.getValue().getVersion() < stickerEntry
								.getValue().getStoreVersion()) {
					downloadQueueObject.getStickerHash().put(
							stickerEntry.getKey(), stickerEntry.getValue());
				}

			}

			for (Entry<String, FrameObject> frameEntry : assetsObject
					.getFrameHash().entrySet()) {

				// Unlike the sticker loop, two independent ifs are used here, so a key may be put
				// twice; the second put stores the same value, so the result matches the sticker
				// loop.
				if (!AppSession.getInstance().shouldOnlyUpdateDownloadedPacks()
						&& frameEntry.getValue().getVersion() < frameEntry
								.getValue().getStoreVersion()) {
					downloadQueueObject.getFrameHash().put(
							frameEntry.getKey(), frameEntry.getValue());
				}

				if (frameEntry.getValue().getVersion() != 0
						&& frameEntry.getValue().getVersion() < frameEntry
								.getValue().getStoreVersion()) {
					downloadQueueObject.getFrameHash().put(
							frameEntry.getKey(), frameEntry.getValue());
				}

			}

			for (Entry<String, StockPhotoObject> stockPhotoEntry : assetsObject
					.getStockPhotoHash().entrySet()) {

				if (!AppSession.getInstance().shouldOnlyUpdateDownloadedPacks()
						&& stockPhotoEntry.getValue().getVersion() < stockPhotoEntry
								.getValue().getStoreVersion()) {
					downloadQueueObject.getStockPhotoHash().put(
							stockPhotoEntry.getKey(), stockPhotoEntry.getValue());
				}

				if (stockPhotoEntry.getValue().getVersion() != 0
						&& stockPhotoEntry.getValue().getVersion() < stockPhotoEntry
								.getValue().getStoreVersion()) {
					downloadQueueObject.getStockPhotoHash().put(
							stockPhotoEntry.getKey(), stockPhotoEntry.getValue());
				}

			}

			return saveJson(context, JsonFileType.DOWNLOAD_QUEUE,
					downloadQueueObject);

		} else {
			return false;
		}

	}

	/**
	 * Merges a newly fetched assets file into the current catalog. With no current catalog it does
	 * a first-time import followed by a refresh. With equal catalog versions it returns true
	 * without writing anything. Otherwise it adds new packs, updates the store details of existing
	 * ones, drops dropped packs that were never downloaded, takes the new catalog version and
	 * config, and rebuilds the queue before saving.
	 */
	public static boolean mergeAssets(Context context, File assetsArchive) {

		if (context == null || assetsArchive == null) {

			return false;
		}

		AssetsObject importedAssetsObject = loadAssets(assetsArchive);
		AssetsObject currentAssetsObject = loadAssets(new File(String.format(
				getScriptsPathFormat(context.getApplicationContext()),
				AppConstants.ASSETS_FILE_NAME)));

		if (importedAssetsObject == null) {
			return false;
		} else if (currentAssetsObject == null) {
			// The import result is ignored; the refresh then rebuilds the file lists, resets packs
			// without files to 0 and writes the queue, and its result is returned.
			importAssets(context, assetsArchive, true);
			return refreshAssetFiles(context);
		} else {
			// Only the catalog-level version is compared, so pack changes under an unchanged
			// catalog version are not merged.
			if (currentAssetsObject.getVersion() != importedAssetsObject
					.getVersion()) {
				for (Entry<String, StickerObject> importedSticker : importedAssetsObject
						.getStickerHash().entrySet()) {
					StickerObject currentStickerObject = currentAssetsObject
							.getStickerHash().get(importedSticker.getKey());

					// A pack new to the catalog starts as not installed: storeVersion takes the
					// imported version and version becomes 0.
					if (currentStickerObject == null) {
						StickerObject updatedSticker = importedSticker
								.getValue();
						updatedSticker.setStoreVersion(updatedSticker
								.getVersion());
						updatedSticker.setVersion(0);
						currentAssetsObject.getStickerHash().put(
								importedSticker.getKey(), updatedSticker);
					} else {
						StickerObject importedStickerObject = importedSticker
								.getValue();
						currentStickerObject.setName(importedStickerObject
								.getName());
						currentStickerObject
								.setDescription(importedStickerObject
										.getDescription());
						currentStickerObject.setPrice(importedStickerObject
								.getPrice());
						currentStickerObject
								.setAndroidIAP(importedStickerObject
										.getAndroidIAP());
						currentStickerObject.setIosIAP(importedStickerObject
								.getIosIAP());

						// The imported version is compared with the installed version, not with
						// storeVersion. For example, installed 2 and imported 3 give storeVersion
						// 3 and the pack is queued; with imported 2, storeVersion keeps whatever
						// it already held.
						if (importedStickerObject.getVersion() > currentStickerObject
								.getVersion()) {
							currentStickerObject
									.setStoreVersion(importedStickerObject
											.getVersion());
						}
					}

				}

				for (Entry<String, FrameObject> importedFrame : importedAssetsObject
						.getFrameHash().entrySet()) {
					FrameObject currentFrameObject = currentAssetsObject
							.getFrameHash().get(importedFrame.getKey());

					if (currentFrameObject == null) {
						FrameObject updatedFrame = importedFrame.getValue();
						updatedFrame.setStoreVersion(updatedFrame.getVersion());
						updatedFrame.setVersion(0);
						currentAssetsObject.getFrameHash().put(
								importedFrame.getKey(), updatedFrame);
					} else {
						FrameObject importedFrameObject = importedFrame
								.getValue();
						currentFrameObject.setName(importedFrameObject.getName());
						currentFrameObject.setDescription(importedFrameObject
								.getDescription());
						currentFrameObject.setPrice(importedFrameObject.getPrice());
						currentFrameObject.setAndroidIAP(importedFrameObject
								.getAndroidIAP());
						currentFrameObject
								.setIosIAP(importedFrameObject.getIosIAP());
						
						if (importedFrameObject.getVersion() > currentFrameObject
								.getVersion()) {
							currentFrameObject
									.setStoreVersion(importedFrameObject
											.getVersion());
						}
					}
				}

				for (Entry<String, StockPhotoObject> importedStockPhoto : importedAssetsObject
						.getStockPhotoHash().entrySet()) {
					StockPhotoObject currentStockPhotoObject = currentAssetsObject
							.getStockPhotoHash().get(importedStockPhoto.getKey());

					if (currentStockPhotoObject == null) {
						StockPhotoObject updatedStockPhoto = importedStockPhoto.getValue();
						updatedStockPhoto.setStoreVersion(updatedStockPhoto.getVersion());
						updatedStockPhoto.setVersion(0);
						currentAssetsObject.getStockPhotoHash().put(
								importedStockPhoto.getKey(), updatedStockPhoto);
					} else {
						StockPhotoObject importedStockPhotoObject = importedStockPhoto
								.getValue();
						currentStockPhotoObject.setName(importedStockPhotoObject.getName());
						currentStockPhotoObject.setDescription(importedStockPhotoObject
								.getDescription());
						currentStockPhotoObject.setPrice(importedStockPhotoObject.getPrice());
						currentStockPhotoObject.setAndroidIAP(importedStockPhotoObject
								.getAndroidIAP());
						currentStockPhotoObject
								.setIosIAP(importedStockPhotoObject.getIosIAP());
						
						if (importedStockPhotoObject.getVersion() > currentStockPhotoObject
								.getVersion()) {
							currentStockPhotoObject
									.setStoreVersion(importedStockPhotoObject
											.getVersion());
						}
					}
				}

				// Drop packs that are no longer offered and were never downloaded
				for (Iterator<Entry<String, StickerObject>> stickerIterator = currentAssetsObject
						.getStickerHash().entrySet().iterator(); stickerIterator
						.hasNext();) {
					Entry<String, StickerObject> currentSticker = stickerIterator
							.next();
					StickerObject importedStickerObject = importedAssetsObject
							.getStickerHash().get(currentSticker.getKey());

					// Iterator.remove is needed to delete during iteration; removing through the
					// map would throw ConcurrentModificationException. A pack missing from the
					// import is kept when its version is not 0, so installed content stays listed.
					if (importedStickerObject == null) {
						if (currentSticker.getValue().getVersion() == 0) {
							stickerIterator.remove();
						}
					}
				}
				
				for (Iterator<Entry<String, FrameObject>> frameIterator = currentAssetsObject
						.getFrameHash().entrySet().iterator(); frameIterator
						.hasNext();) {
					Entry<String, FrameObject> currentFrame = frameIterator
							.next();
					FrameObject importedFrameObject = importedAssetsObject
							.getFrameHash().get(currentFrame.getKey());

					if (importedFrameObject == null) {
						if (currentFrame.getValue().getVersion() == 0) {
							frameIterator.remove();
						}
					}
				}
				
				for (Iterator<Entry<String, StockPhotoObject>> stockPhotoIterator = currentAssetsObject
						.getStockPhotoHash().entrySet().iterator(); stockPhotoIterator
						.hasNext();) {
					Entry<String, StockPhotoObject> currentStockPhoto = stockPhotoIterator
							.next();
					StockPhotoObject importedStockPhotoObject = importedAssetsObject
							.getStockPhotoHash().get(currentStockPhoto.getKey());

					if (importedStockPhotoObject == null) {
						if (currentStockPhoto.getValue().getVersion() == 0) {
							stockPhotoIterator.remove();
						}
					}
				}

				// Storing the imported version makes a later merge of the same catalog version
				// return early.
				currentAssetsObject.setVersion(importedAssetsObject
						.getVersion());
				currentAssetsObject.setConfig(importedAssetsObject.getConfig());
				// The result of the queue write is ignored; only the catalog save decides the
				// return value.
				buildDownloadQueue(context, currentAssetsObject);
				return saveJson(context, JsonFileType.ASSETS,
						currentAssetsObject);
			}

		}

		return true;

	}

	/**
	 * Records finished downloads by setting each matching pack's installed version to the
	 * downloaded pack's storeVersion, which takes the pack out of the next queue. It returns false
	 * for a null context, an empty list or an unreadable catalog.
	 */
	public static boolean applyDownloadedVersions(Context context,
			ArrayList<DownloadObject> downloadedPacks) {

		if (context == null || downloadedPacks.size() == 0) {
			return false;
		}

		AssetsObject currentAssetsObject = loadAssets(new File(String.format(
				getScriptsPathFormat(context.getApplicationContext()),
				AppConstants.ASSETS_FILE_NAME)));

		if (currentAssetsObject != null) {

			HashMap<String, StickerObject> stickerMap = currentAssetsObject
					.getStickerHash();
			HashMap<String, FrameObject> frameMap = currentAssetsObject.getFrameHash();
			HashMap<String, StockPhotoObject> stockPhotosMap = currentAssetsObject.getStockPhotoHash();

			for (StickerObject sticker : stickerMap.values()) {
				for (DownloadObject downloadedPack : downloadedPacks) {
					// A match needs the exact class and the same name; the map key is not
					// compared. Every pack with that name is updated, and the last matching
					// download wins.
					if (downloadedPack.getPackObject().getClass() == StickerObject.class
							&& sticker.getName().equals(
									downloadedPack.getPackObject().getName())) {
						sticker.setVersion(downloadedPack.getPackObject()
								.getStoreVersion());
					}
				}
			}

			for (FrameObject frame : frameMap.values()) {
				for (DownloadObject downloadedPack : downloadedPacks) {
					if (downloadedPack.getPackObject().getClass() == FrameObject.class
							&& frame.getName().equals(
									downloadedPack.getPackObject().getName())) {
						frame.setVersion(downloadedPack.getPackObject()
								.getStoreVersion());
					}
				}
			}

			for (StockPhotoObject stockPhoto : stockPhotosMap.values()) {
				for (DownloadObject downloadedPack : downloadedPacks) {
					if (downloadedPack.getPackObject().getClass() == StockPhotoObject.class
							&& stockPhoto.getName().equals(
									downloadedPack.getPackObject().getName())) {
						stockPhoto.setVersion(downloadedPack.getPackObject()
								.getStoreVersion());
					}
				}
			}

			return saveJson(context, JsonFileType.ASSETS, currentAssetsObject);

		} else {
			return false;
		}

	}

	/**
	 * Retrieves the File object reference to the directory specified. Will
	 * create the directory if necessary.
	 * 
	 * @param context
	 *            Application Context
	 * @param folderName
	 *            Name of the folder for which we want to retrieve the file
	 *            object.
	 * @param skipCreation
	 *            Set to true to skip creating the folder on external
	 *            storage.
	 * @return File reference to the specified folder.
	 */
	public static File getDirectory(Context context, String folderName,
			boolean skipCreation) {

		// Passing null as the child leaves only the parent folder level.
		return getNestedDirectory(context, folderName, null, skipCreation);

	}
	
	
	/**
	 * Retrieves the File object reference to the directory specified. Will
	 * create the directory if necessary.
	 * 
	 * @param context
	 *            Application Context
	 * @param parentFolderName
	 *            Name of the parent folder.
	 * @param childFolderName
	 *            Name of the folder inside the parent folder, may be null.
	 * @param skipCreation
	 *            Set to true to skip creating the folder on external
	 *            storage.
	 * @return File reference to the specified folder.
	 */
	public static File getNestedDirectory(Context context, String parentFolderName, String childFolderName, boolean skipCreation) {

		// obtain user folder for which we store data in the package folder
		String userFolder = AppSession.getInstance().getUserFolder();

		// The path prefix depends on the storage state at the moment of the call, so two calls can
		// return different roots.
		boolean externalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts as available; a read-only mount falls through to the cache
		// directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			externalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
		}

		boolean shouldCreateFolder = false;
		File folder = null;

		// If the external storage is available, try to create the folder
		if (externalStorageAvailable) {
			// The layout is the external root, then the package name, then the user folder, parent
			// and child, with empty parts skipped. For example, user "u1" and parent "photoflair"
			// give root/package/u1/photoflair/.
			String storagePath = new StringBuilder(Environment
					.getExternalStorageDirectory().getAbsolutePath())
					.append(File.separator).append(context.getPackageName())
					.append(File.separator).toString();
			StringBuilder folderPathBuilder = new StringBuilder();
			folderPathBuilder.append(storagePath);

			if (!StringUtils.isEmpty(userFolder)) {
				folderPathBuilder.append(userFolder).append(File.separator);
			}
			if (!StringUtils.isEmpty(parentFolderName)) {
				folderPathBuilder.append(parentFolderName).append(
						File.separator);
			}

			if (!StringUtils.isEmpty(childFolderName)) {
				folderPathBuilder.append(childFolderName).append(File.separator);
			}

			folder = new File(folderPathBuilder.toString());
			// skipCreation is honored only on this branch; the cache branch below always creates
			// the folder.
			if (!folder.exists() && !skipCreation) {
				shouldCreateFolder = true;
			}

			// otherwise, use the internal cache directory
		} else {
			StringBuilder folderPathBuilder = new StringBuilder(context
					.getCacheDir().getAbsolutePath()).append(File.separator);

			if (!StringUtils.isEmpty(userFolder)) {
				folderPathBuilder.append(userFolder).append(File.separator);
			}
			if (!StringUtils.isEmpty(parentFolderName)) {
				folderPathBuilder.append(parentFolderName).append(
						File.separator);
			}

			if (!StringUtils.isEmpty(childFolderName)) {
				folderPathBuilder.append(childFolderName).append(File.separator);
			}

			folder = new File(folderPathBuilder.toString());
			if (!folder.exists()) {
				shouldCreateFolder = true;
			}
		}
		// create the appropriate folder
		if (shouldCreateFolder) {
			// The result of mkdirs is ignored, so the returned File may not exist.
			folder.mkdirs();
		}

		return folder;
	}
	// ======================================================================================
	// Folder Name Format Methods
	// ======================================================================================

	public static String getFolderName() {
		// This is the root folder name that every path format below builds on.
		return "photoflair";
	}

	/**
	 * This gives the relative form "photoflair/galleryPhotos"; getGalleryPathFormat builds the
	 * absolute one.
	 */
	public static String getGalleryFolderName() {
		String folderName = new StringBuilder(getFolderName())
				.append("/galleryPhotos").toString();
		return folderName;
	}

	/**
	 * Each path method returns a String.format pattern with one positional slot, %1$s, for a file
	 * or pack folder name; for example, formatting with the assets file name gives the catalog's
	 * path. File drops the trailing separator from getDirectory, so "/scripts" joins cleanly.
	 * These calls never create folders on external storage.
	 */
	public static String getScriptsPathFormat(Context context) {

		File folder = PhotoFlairStorage.getDirectory(context, getFolderName(), true);

		String fileName = new StringBuilder(folder.getPath())
				.append("/scripts").append("/%1$s").toString();

		return fileName;

	}

	public static String getStickersPathFormat(Context context) {

		// Fill the slot with a sticker key to get that pack's folder, as refreshAssetFiles does.
		File folder = PhotoFlairStorage.getDirectory(context, getFolderName(), true);

		String fileName = new StringBuilder(folder.getPath())
				.append("/images").append("/stickers").append("/%1$s")
				.toString();
		return fileName;

	}

	public static String getFramesPathFormat(Context context) {

		// Fill the slot with a frame key to get that pack's folder.
		File folder = PhotoFlairStorage.getDirectory(context, getFolderName(), true);

		String fileName = new StringBuilder(folder.getPath())
				.append("/images").append("/frames").append("/%1$s").toString();
		return fileName;

	}

	public static String getStockPhotosPathFormat(Context context) {

		// Fill the slot with a stock photo key to get that pack's folder.
		File folder = PhotoFlairStorage.getDirectory(context, getFolderName(), true);

		String fileName = new StringBuilder(folder.getPath())
				.append("/images").append("/stockPhotos").append("/%1$s")
				.toString();
		return fileName;

	}

	public static String getGalleryPathFormat(Context context) {

		// Fill the slot with a file name, or with "" to get the folder itself.
		File folder = PhotoFlairStorage.getDirectory(context, getFolderName(), true);

		String fileName = new StringBuilder(folder.getPath())
				.append("/galleryPhotos").append("/%1$s").toString();
		return fileName;

	}

	public static String getTempZipPath(Context context) {

		// This path has no slot; it is one fixed file path.
		File folder = PhotoFlairStorage.getDirectory(context, getFolderName(), true);

		String fileName = new StringBuilder(folder.getPath())
				.append("/temp_zip").toString();
		return fileName;

	}

	// ======================================================================================
	// Image Manipulation Methods
	// ======================================================================================

	public static Bitmap scaleBitmap(Bitmap bitmap, int newBoundary) {
		// Determine how much to scale: the dimension requested for the
		// longest side

		float aspectRatio = bitmap.getWidth() / (float) bitmap.getHeight();
		int width = newBoundary;
		int height = newBoundary;
		// For example, 4000x3000 with a boundary of 1000 gives a ratio of 1.333, so the size
		// becomes 1000x750; 3000x4000 becomes 750x1000; a square takes the else branch and becomes
		// 1000x1000. Smaller images are scaled up.
		if (aspectRatio > 1) {
			// The cast truncates, so 1000/1.333 gives 750 rather than rounding.
			height = (int) (width / aspectRatio);
		} else {
			width = (int) (height * aspectRatio);
		}

		// Create the scaled bitmap
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
				true);

		return scaledBitmap;
	}

	/**
	 * Returns "" for null; otherwise the JPEG at quality 60, with Base64.DEFAULT breaking the
	 * output into lines.
	 */
	public static String bitmapToBase64(Bitmap image) {

		String result = "";

		if (image == null) {
			return result;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 60, baos);

		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * Returns "" for a null file; otherwise the file's bytes as a single line, since NO_WRAP adds
	 * no line breaks. The array is sized from the file length and filled by one read.
	 */
	public static String fileToBase64(File file) {
		String encodedBase64 = "";
		String hash = "";
		if (file != null) {
			byte[] bytes = new byte[(int) file.length()];

			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					fis.read(bytes);
				} finally {
					fis.close();
				}

				System.out.println("Done");
			} catch (Exception e) {
				e.printStackTrace();
			}

			encodedBase64 = Base64.encodeToString(bytes, Base64.NO_WRAP);

			byte[] base64ToCalculateHash = null;
			try {
				base64ToCalculateHash = encodedBase64.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			hash = Base64.encodeToString(base64ToCalculateHash,
					Base64.NO_WRAP);

		}
		return encodedBase64;
	}

}
