package com.obvavia.nfllondon.photoflair;

/**
 * Names of the photo editor's script files, kept in the scripts folder of its content tree. The
 * assets and gallery files are scripts that the editor's pages load; the download queue is plain
 * JSON.
 */
public class AppConstants {

	public static final String ASSETS_FILE_NAME = "assets.js";

	public static final String GALLERY_FILE_NAME = "gallery.js";

	public static final String DOWNLOAD_QUEUE_FILE_NAME = "downloadQueue.json";
}
