package com.obvavia.nfllondon.photoflair;

/**
 * The photo editor's session: the user folder its content is stored under (none by default) and
 * whether only packs already downloaded are queued for update.
 */
public class AppSession {

	private static AppSession instance;

	private String userFolder;

	private boolean onlyUpdateDownloadedPacks;

	public static synchronized AppSession getInstance() {
		if (instance == null) {
			instance = new AppSession();
		}
		return instance;
	}

	public String getUserFolder() {
		return userFolder;
	}

	public void setUserFolder(String userFolder) {
		this.userFolder = userFolder;
	}

	public boolean shouldOnlyUpdateDownloadedPacks() {
		return onlyUpdateDownloadedPacks;
	}

	public void setOnlyUpdateDownloadedPacks(boolean onlyUpdateDownloadedPacks) {
		this.onlyUpdateDownloadedPacks = onlyUpdateDownloadedPacks;
	}
}
