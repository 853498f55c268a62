package com.obvavia.nfllondon.photoflair.objects;

/** A pack that has been downloaded from the store. */
public class DownloadObject {

	private final PackObject packObject;

	public DownloadObject(PackObject packObject) {
		this.packObject = packObject;
	}

	public PackObject getPackObject() {
		return packObject;
	}
}
