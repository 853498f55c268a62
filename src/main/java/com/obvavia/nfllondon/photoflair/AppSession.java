package com.obvavia.nfllondon.photoflair;

/**
 * The photo editor's session: whether only packs already downloaded are queued for update. The
 * editor's content is kept under no user folder.
 */
public class AppSession {

	private static AppSession instance;

	private boolean onlyUpdateDownloadedPacks;

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	public String getUserFolder() {
		return null;
	}

	public boolean shouldOnlyUpdateDownloadedPacks() {
		return onlyUpdateDownloadedPacks;
	}

	public void setOnlyUpdateDownloadedPacks(boolean onlyUpdateDownloadedPacks) {
		this.onlyUpdateDownloadedPacks = onlyUpdateDownloadedPacks;
	}
}
