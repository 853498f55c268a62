package com.obvavia.nfllondon.photoflair.objects;

import java.util.HashMap;

/**
 * The photo editor's assets file: its version, the editor's config (passed through as it is) and
 * the sticker, frame and stock photo packs by pack folder name.
 */
public class AssetsObject {

	private int version;
	private Object config;
	private HashMap<String, StickerObject> stickerHash = new HashMap<String, StickerObject>();
	private HashMap<String, FrameObject> frameHash = new HashMap<String, FrameObject>();
	private HashMap<String, StockPhotoObject> stockPhotoHash = new HashMap<String, StockPhotoObject>();

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Object getConfig() {
		return config;
	}

	public void setConfig(Object config) {
		this.config = config;
	}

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
