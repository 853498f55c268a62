/*
 * Robolectric tests exercise PhotoFlairStorage, which unpacks the editor and store archives, keeps
 * the assets index in the scripts folder in step with the store and with the packs on disk, builds
 * the download queue and indexes the gallery. Archives are built in memory by zip(); storeAssets
 * wraps store JSON in a getAssetsJSON(...) call and unpacks it as a store archive, and current()
 * reads back the index that the storage code writes. Each test starts with external storage
 * removed, so paths fall under the app cache dir, and most tests call installEditor first so the
 * editor folders exist.
 */
package com.obvavia.nfllondon.photoflair.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import com.obvavia.nfllondon.photoflair.objects.PackObject;
import com.obvavia.nfllondon.photoflair.objects.StickerObject;
import com.obvavia.nfllondon.photoflair.objects.StockPhotoObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhotoFlairStorageTest {

	/**
	 * Single quotes are swapped for double quotes in storeAssets. Archive version 1 offers sticker
	 * hearts at store version 2, frame gold at 1 and stock photo city at 3.
	 */
	private static final String STORE_V1 = "{'version':1,'config':{'color':'red'},"
			+ "'stickerHash':{'hearts':{'name':'Hearts','description':'d','price':'0.99','androidIAP':'sku.hearts',"
			+ "'iosIAP':'ios.hearts','version':2}},"
			+ "'frameHash':{'gold':{'name':'Gold','version':1}},"
			+ "'stockPhotoHash':{'city':{'name':'City','version':3}}}";
	/**
	 * Archive version 2 renames hearts and raises it to 3, drops every frame and replaces city
	 * with beach.
	 */
	private static final String STORE_V2 = "{'version':2,'config':{'color':'blue'},"
			+ "'stickerHash':{'hearts':{'name':'Hearts 2','version':3}},'frameHash':{},"
			+ "'stockPhotoHash':{'beach':{'name':'Beach','version':1}}}";

	private Context ctx;
	private File base;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// With storage removed, every path lands under the app cache dir, as pathsAndImagesJob
		// checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// AppSession is a shared singleton, so its flag is reset for each test;
		// queueOnlyDownloadedPacksWhenSessionSaysSo turns it on.
		AppSession.getInstance().setOnlyUpdateDownloadedPacks(false);
		base = PhotoFlairStorage.getDirectory(ctx, PhotoFlairStorage.getFolderName(), false);
	}

	// ---- the five jobs ----

	@Test
	public void unpackJob() throws Exception {
		// Directory and file entries are written under base; each of the four editor folders gets
		// a .nomedia file, while data/ in a later test does not.
		assertTrue(PhotoFlairStorage.unzip(zip("css/", "images/", "scripts/", "themes/",
				"scripts/app.js", "index.html|<html/>"), base));
		assertEquals("<html/>", read(new File(base, "index.html")));
		assertTrue(new File(base, "scripts/app.js").isFile());
		for (String dir : new String[] { "css", "images", "scripts", "themes" }) {
			assertTrue(dir, new File(base, dir + "/.nomedia").exists());
		}

		File temp = new File(PhotoFlairStorage.getTempZipPath(ctx));
		// A store archive's assets file is moved under scripts/, an images folder is created, and
		// other paths are kept as they are.
		assertTrue(PhotoFlairStorage.unzipStoreArchive(
				zip(AppConstants.ASSETS_FILE_NAME + "|x", "stickers/hearts/h1.png"), temp));
		assertEquals("x", read(new File(temp, "scripts/" + AppConstants.ASSETS_FILE_NAME)));
		assertTrue(new File(temp, "images").isDirectory());
		assertTrue(new File(temp, "stickers/hearts/h1.png").isFile());
	}

	@Test
	public void assetsJob() throws Exception {
		installEditor();
		// Merging into a fresh install adds hearts at version 0, meaning not downloaded, with
		// store version 2 and the store's description, price and IAP fields.
		assertTrue(PhotoFlairStorage.mergeAssets(ctx, storeAssets(STORE_V1)));
		StickerObject hearts = current().getStickerHash().get("hearts");
		assertEquals(0, hearts.getVersion());
		assertEquals(2, hearts.getStoreVersion());
		assertEquals(Arrays.asList("d", "0.99", "sku.hearts", "ios.hearts"), Arrays.asList(hearts.getDescription(),
				hearts.getPrice(), hearts.getAndroidIAP(), hearts.getIosIAP()));

		// the user downloads the hearts pack
		File dir = new File(String.format(PhotoFlairStorage.getStickersPathFormat(ctx), "hearts"));
		write(new File(dir, "h1.png"), "png");
		// The zip left in the pack folder is not listed among the pack's files.
		write(new File(dir, "hearts-pack.zip"), "zip");
		// Marks hearts as downloaded, raising its version to its store version of 2.
		assertTrue(PhotoFlairStorage.applyDownloadedVersions(ctx,
				new ArrayList<DownloadObject>(Arrays.asList(new DownloadObject(hearts)))));
		assertTrue(PhotoFlairStorage.refreshAssetFiles(ctx));
		hearts = current().getStickerHash().get("hearts");
		assertEquals(2, hearts.getVersion());
		assertEquals(Arrays.asList("h1.png"), hearts.getFiles());
		DownloadQueueObject queue = PhotoFlairStorage.loadDownloadQueue(ctx);
		// Hearts is no longer queued, while gold (version 0, store version 1) is.
		assertFalse(queue.getStickerHash().containsKey("hearts"));
		assertTrue(queue.getFrameHash().containsKey("gold"));

		// the store drops gold and city (never downloaded), adds beach, updates hearts
		assertTrue(PhotoFlairStorage.mergeAssets(ctx, storeAssets(STORE_V2)));
		AssetsObject merged = current();
		hearts = merged.getStickerHash().get("hearts");
		assertEquals("Hearts 2", hearts.getName());
		assertEquals(2, hearts.getVersion());
		assertEquals(3, hearts.getStoreVersion());
		// Gold and city are dropped because they were never downloaded.
		assertTrue(merged.getFrameHash().isEmpty());
		assertEquals(Collections.singleton("beach"), merged.getStockPhotoHash().keySet());
		assertEquals(0, merged.getStockPhotoHash().get("beach").getVersion());
		assertEquals(2, merged.getVersion());
		assertEquals("blue", ((HashMap<?, ?>) merged.getConfig()).get("color"));
		// Hearts is queued again because its store version of 3 is above its version of 2.
		assertTrue(PhotoFlairStorage.loadDownloadQueue(ctx).getStickerHash().containsKey("hearts"));
	}

	@Test
	public void downloadQueueJob() {
		installEditor();
		AssetsObject assets = new AssetsObject();
		// Packs are queued when their version is below their store version: new (0 to 2) and newer
		// (1 to 3) are queued, while current (2 to 2) is not.
		assets.getStickerHash().put("new", pack(new StickerObject(), 0, 2));
		assets.getFrameHash().put("current", pack(new FrameObject(), 2, 2));
		assets.getStockPhotoHash().put("newer", pack(new StockPhotoObject(), 1, 3));
		assertTrue(PhotoFlairStorage.buildDownloadQueue(ctx, assets));

		DownloadQueueObject queue = PhotoFlairStorage.loadDownloadQueue(ctx);
		assertEquals(Collections.singleton("new"), queue.getStickerHash().keySet());
		assertTrue(queue.getFrameHash().isEmpty());
		assertEquals(3, queue.getStockPhotoHash().get("newer").getStoreVersion());
	}

	@Test
	public void galleryJob() throws Exception {
		installEditor();
		// Formatting with an empty name gives the gallery folder itself.
		File gallery = new File(String.format(PhotoFlairStorage.getGalleryPathFormat(ctx), ""));
		write(new File(gallery, "a.jpg"), "a");
		write(new File(gallery, "b.jpg"), "b");

		// The call returns the number of photos indexed.
		assertEquals(2, PhotoFlairStorage.rebuildGalleryIndex(ctx));
		HashSet<String> thumbs = new HashSet<String>();
		for (HashMap<String, String> entry : PhotoFlairStorage.loadGallery(scripts(AppConstants.GALLERY_FILE_NAME))) {
			thumbs.add(entry.get("thumb"));
		}
		// Thumbnails are stored as paths relative to the photoflair root.
		assertEquals(new HashSet<String>(Arrays.asList("galleryPhotos/a.jpg", "galleryPhotos/b.jpg")), thumbs);
	}

	@Test
	public void pathsAndImagesJob() throws Exception {
		// Removed storage puts the root at cacheDir/photoflair.
		String root = new File(ctx.getCacheDir(), "photoflair").getPath();
		assertEquals(root + "/scripts/%1$s", PhotoFlairStorage.getScriptsPathFormat(ctx));
		assertEquals(root + "/images/stickers/%1$s", PhotoFlairStorage.getStickersPathFormat(ctx));
		assertEquals(root + "/images/frames/%1$s", PhotoFlairStorage.getFramesPathFormat(ctx));
		assertEquals(root + "/images/stockPhotos/%1$s", PhotoFlairStorage.getStockPhotosPathFormat(ctx));
		assertEquals(root + "/galleryPhotos/%1$s", PhotoFlairStorage.getGalleryPathFormat(ctx));
		assertEquals(root + "/temp_zip", PhotoFlairStorage.getTempZipPath(ctx));

		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		// The longer side is scaled to 100 and the ratio kept: 400x300 becomes 100x75 (300 x 100 /
		// 400), and 300x400 becomes 75x100.
		Bitmap scaled = PhotoFlairStorage.scaleBitmap(photo, 100);
		assertEquals(Arrays.asList(100, 75), Arrays.asList(scaled.getWidth(), scaled.getHeight()));
		Bitmap portrait = PhotoFlairStorage.scaleBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 100);
		assertEquals(Arrays.asList(75, 100), Arrays.asList(portrait.getWidth(), portrait.getHeight()));

		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// bitmapToBase64 must equal JPEG at quality 60 encoded in Base64.
		photo.compress(Bitmap.CompressFormat.JPEG, 60, jpeg);
		assertArrayEquals(jpeg.toByteArray(),
				Base64.decode(PhotoFlairStorage.bitmapToBase64(photo), Base64.DEFAULT));

		byte[] bytes = new byte[100];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		File file = new File(ctx.getCacheDir(), "bytes.bin");
		Files.write(file.toPath(), bytes);
		String encoded = PhotoFlairStorage.fileToBase64(file);
		// 100 bytes encode to 136 characters, more than one 76-character line, so a wrapping
		// encoder would insert newlines; the result must have none.
		assertFalse(encoded.contains("\n"));
		assertArrayEquals(bytes, Base64.decode(encoded, Base64.DEFAULT));
		// A null file or bitmap gives an empty string, not an exception.
		assertEquals("", PhotoFlairStorage.fileToBase64(null));
		assertEquals("", PhotoFlairStorage.bitmapToBase64(null));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void unzipSkipsHiddenAndEscapingEntriesAndRejectsBadTargets() throws Exception {
		File target = new File(ctx.getCacheDir(), "t");
		// Entries under __MACOSX, names starting with a dot and paths escaping the target are
		// skipped, and the unzip still returns true.
		assertTrue(PhotoFlairStorage.unzip(zip("__MACOSX/a.png", ".DS_Store", "images/.foo",
				"../esc1.txt", "data/", "data/a.txt"), target));
		assertFalse(new File(target, "__MACOSX").exists());
		assertFalse(new File(target, ".DS_Store").exists());
		assertFalse(new File(target, "images/.foo").exists());
		assertFalse(new File(ctx.getCacheDir(), "esc1.txt").exists());
		assertFalse(new File(target, "data/.nomedia").exists());
		assertTrue(new File(target, "data/a.txt").isFile());

		File storeTarget = new File(ctx.getCacheDir(), "s");
		assertTrue(PhotoFlairStorage.unzipStoreArchive(zip("../esc2.txt", "images/",
				"sub/" + AppConstants.ASSETS_FILE_NAME), storeTarget));
		assertFalse(new File(ctx.getCacheDir(), "esc2.txt").exists());
		assertFalse(new File(storeTarget, "images/.nomedia").exists());
		assertTrue(new File(storeTarget, "sub/" + AppConstants.ASSETS_FILE_NAME).isFile());

		File aFile = new File(target, "data/a.txt");
		// A target that is an existing file, or a null stream, makes either unzip return false.
		assertFalse(PhotoFlairStorage.unzip(zip("x"), aFile));
		assertFalse(PhotoFlairStorage.unzipStoreArchive(zip("x"), aFile));
		assertFalse(PhotoFlairStorage.unzip(null, target));
		assertFalse(PhotoFlairStorage.unzipStoreArchive(null, target));
	}

	@Test
	public void importAndRefreshRules() throws Exception {
		installEditor();
		// Importing with false sets both version and store version to the store's 2.
		assertTrue(PhotoFlairStorage.importAssets(ctx, storeAssets(STORE_V1), false));
		assertEquals(2, current().getStickerHash().get("hearts").getVersion());
		assertEquals(2, current().getStickerHash().get("hearts").getStoreVersion());

		File city = new File(String.format(PhotoFlairStorage.getStockPhotosPathFormat(ctx), "city"));
		write(new File(city, "c.jpg"), "c");
		new File(String.format(PhotoFlairStorage.getFramesPathFormat(ctx), "gold")).mkdirs();
		// Refresh lists each pack's files and sets its version from them: city has a file, so it
		// takes its store version of 3, while the empty gold folder and the missing hearts folder
		// leave version 0.
		assertTrue(PhotoFlairStorage.refreshAssetFiles(ctx));
		AssetsObject refreshed = current();
		assertEquals("images/stockPhotos/city/c.jpg",
				refreshed.getStockPhotoHash().get("city").getFiles().get(0).get("image"));
		assertEquals(3, refreshed.getStockPhotoHash().get("city").getVersion());
		assertEquals(0, refreshed.getFrameHash().get("gold").getVersion());
		assertEquals(0, refreshed.getStickerHash().get("hearts").getVersion());
	}

	@Test
	public void unreadableOrMissingAssetsFail() throws Exception {
		installEditor();
		File broken = new File(ctx.getCacheDir(), "broken.js");
		// Text that is not valid inside the getAssetsJSON call fails to import or merge.
		write(broken, "getAssetsJSON({oops);");
		assertFalse(PhotoFlairStorage.importAssets(ctx, broken, true));
		assertFalse(PhotoFlairStorage.mergeAssets(ctx, broken));
		// No index has been written in this test, so refresh and both apply calls return false, as
		// does a null assets object.
		assertFalse(PhotoFlairStorage.refreshAssetFiles(ctx));
		assertFalse(PhotoFlairStorage.buildDownloadQueue(ctx, null));
		assertFalse(PhotoFlairStorage.applyDownloadedVersions(ctx,
				new ArrayList<DownloadObject>(Arrays.asList(new DownloadObject(new StickerObject())))));
		assertFalse(PhotoFlairStorage.applyDownloadedVersions(ctx, new ArrayList<DownloadObject>()));
	}

	@Test
	public void mergeKeepsDownloadedPacksAndRaisesStoreVersionOnlyWhenNewer() throws Exception {
		installEditor();
		PhotoFlairStorage.mergeAssets(ctx, storeAssets(STORE_V1));
		StickerObject hearts = current().getStickerHash().get("hearts");
		// Downloads are matched by type and name: gold is a frame named Gold, while a frame named
		// Hearts at version 7 must not touch the sticker hearts.
		FrameObject gold = pack(new FrameObject(), 0, 1);
		gold.setName("Gold");
		FrameObject notASticker = pack(new FrameObject(), 0, 7);
		notASticker.setName("Hearts");
		PhotoFlairStorage.applyDownloadedVersions(ctx, new ArrayList<DownloadObject>(Arrays.asList(
				new DownloadObject(gold), new DownloadObject(notASticker))));
		assertEquals(0, current().getStickerHash().get("hearts").getVersion());
		assertEquals(1, current().getFrameHash().get("gold").getVersion());

		// same archive version: nothing changes
		assertTrue(PhotoFlairStorage.mergeAssets(ctx, storeAssets(STORE_V1.replace("'Hearts'", "'X'"))));
		assertEquals(hearts.getName(), current().getStickerHash().get("hearts").getName());

		// At archive version 5 the hearts name is updated, but its store version stays 2 because 0
		// is not newer; gold survives its absence from the store because it was downloaded, while
		// city is dropped.
		assertTrue(PhotoFlairStorage.mergeAssets(ctx, storeAssets(
				"{'version':5,'stickerHash':{'hearts':{'name':'H','version':0}},'frameHash':{},'stockPhotoHash':{}}")));
		AssetsObject merged = current();
		assertEquals(1, merged.getFrameHash().get("gold").getVersion());
		assertEquals("H", merged.getStickerHash().get("hearts").getName());
		assertEquals(2, merged.getStickerHash().get("hearts").getStoreVersion());
		assertTrue(merged.getStockPhotoHash().isEmpty());
	}

	@Test
	public void queueOnlyDownloadedPacksWhenSessionSaysSo() {
		installEditor();
		// With the flag on, only packs already downloaded (version 1) are queued, and new ones
		// (version 0) are left out in every category.
		AppSession.getInstance().setOnlyUpdateDownloadedPacks(true);
		AssetsObject assets = new AssetsObject();
		assets.getStickerHash().put("new", pack(new StickerObject(), 0, 2));
		assets.getStickerHash().put("old", pack(new StickerObject(), 1, 2));
		assets.getFrameHash().put("new", pack(new FrameObject(), 0, 2));
		assets.getFrameHash().put("old", pack(new FrameObject(), 1, 2));
		assets.getStockPhotoHash().put("new", pack(new StockPhotoObject(), 0, 2));
		assets.getStockPhotoHash().put("old", pack(new StockPhotoObject(), 1, 2));
		assertTrue(PhotoFlairStorage.buildDownloadQueue(ctx, assets));

		DownloadQueueObject queue = PhotoFlairStorage.loadDownloadQueue(ctx);
		assertEquals(Collections.singleton("old"), queue.getStickerHash().keySet());
		assertEquals(Collections.singleton("old"), queue.getFrameHash().keySet());
		assertEquals(Collections.singleton("old"), queue.getStockPhotoHash().keySet());
	}

	@Test
	public void emptyGalleryWritesEmptyIndex() {
		installEditor();
		// An empty gallery returns 0 and still writes an index that loads as an empty list.
		assertEquals(0, PhotoFlairStorage.rebuildGalleryIndex(ctx));
		assertTrue(PhotoFlairStorage.loadGallery(scripts(AppConstants.GALLERY_FILE_NAME)).isEmpty());
	}

	@Test
	public void pathsUseExternalStorageWhenMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// When storage is mounted, the root is external storage, then the package name, then
		// photoflair.
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ ctx.getPackageName() + "/photoflair";
		assertEquals(root + "/scripts/%1$s", PhotoFlairStorage.getScriptsPathFormat(ctx));
		// getNestedDirectory also creates the folder, as the isDirectory check below shows.
		assertEquals(new File(root, "galleryPhotos"), PhotoFlairStorage.getNestedDirectory(ctx,
				PhotoFlairStorage.getFolderName(), "galleryPhotos", false));
		assertTrue(new File(root, "galleryPhotos").isDirectory());
	}

	// ---- helpers ----

	private void installEditor() {
		// Creates the four editor folders under base, each with its .nomedia file.
		assertTrue(PhotoFlairStorage.unzip(zip("css/", "images/", "scripts/", "themes/"), base));
	}

	/** Unpacks a store archive holding the given assets JSON; returns its assets file. */
	private File storeAssets(String json) {
		File temp = new File(PhotoFlairStorage.getTempZipPath(ctx));
		// The store's assets file holds a JS call, getAssetsJSON(...), that wraps the JSON, which
		// is why broken text inside that call fails to parse.
		assertTrue(PhotoFlairStorage.unzipStoreArchive(zip(AppConstants.ASSETS_FILE_NAME
				+ "|getAssetsJSON(" + json.replace('\'', '"') + ");"), temp));
		return new File(temp, "scripts/" + AppConstants.ASSETS_FILE_NAME);
	}

	private AssetsObject current() {
		return PhotoFlairStorage.loadAssets(scripts(AppConstants.ASSETS_FILE_NAME));
	}

	private File scripts(String name) {
		return new File(String.format(PhotoFlairStorage.getScriptsPathFormat(ctx), name));
	}

	/**
	 * Sets both versions and returns the same object, so it can be passed straight into put.
	 */
	private static <T extends PackObject> T pack(T pack, int version, int storeVersion) {
		pack.setVersion(version);
		pack.setStoreVersion(storeVersion);
		return pack;
	}

	/** Entries "dir/", "name" (content = name) or "name|content". */
	private static InputStream zip(String... entries) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			for (String entry : entries) {
				// The split limit of 2 keeps any later '|' inside the content; with no '|',
				// parts[length - 1] is the name itself, so the content equals the name.
				String[] parts = entry.split("\\|", 2);
				out.putNextEntry(new ZipEntry(parts[0]));
				// Directory entries, ending in '/', get no data.
				if (!entry.endsWith("/")) {
					out.write(parts[parts.length - 1].getBytes("UTF-8"));
				}
				out.closeEntry();
			}
			out.close();
			return new ByteArrayInputStream(bytes.toByteArray());
		} catch (Exception e) {
			// Wrapped in an unchecked exception so the helper can be used inside expressions.
			throw new RuntimeException(e);
		}
	}

	private static void write(File file, String text) throws Exception {
		// Parent folders are created first, because pack and gallery folders may not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
