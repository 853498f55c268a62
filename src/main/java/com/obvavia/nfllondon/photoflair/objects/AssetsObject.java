package com.obvavia.nfllondon.photoflair.objects;

/**
 * The photo editor's assets file: its version, the editor's config (passed through as it is) and
 * the sticker, frame and stock photo packs by pack folder name, held as a download queue holds them.
 */
public class AssetsObject extends DownloadQueueObject {

	private int version;
	private Object config;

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
}
