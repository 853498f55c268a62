/*
 * Holds three maps, one per pack type, keyed by pack folder name. The getters return the live
 * maps, so callers change the queue in place, while the setters replace a whole map.
 */
package com.obvavia.nfllondon.photoflair.objects;

import java.util.HashMap;

/** The packs waiting for download, by pack folder name. */
public class DownloadQueueObject {

	/**
	 * The maps start empty, so a new queue reads as empty rather than null until a setter replaces
	 * them.
	 */
	private HashMap<String, StickerObject> stickerHash = new HashMap<String, StickerObject>();
	private HashMap<String, FrameObject> frameHash = new HashMap<String, FrameObject>();
	private HashMap<String, StockPhotoObject> stockPhotoHash = new HashMap<String, StockPhotoObject>();

	public HashMap<String, StickerObject> getStickerHash() {
		return stickerHash;
	}

	public void setStickerHash(HashMap<String, StickerObject> stickerHash) {
		this.stickerHash = stickerHash;
	}

	public HashMap<String, FrameObject> getFrameHash() {
		return frameHash;
	}

	public void setFrameHash(HashMap<String, FrameObject> frameHash) {
		this.frameHash = frameHash;
	}

	public HashMap<String, StockPhotoObject> getStockPhotoHash() {
		return stockPhotoHash;
	}

	public void setStockPhotoHash(HashMap<String, StockPhotoObject> stockPhotoHash) {
		this.stockPhotoHash = stockPhotoHash;
	}
}
