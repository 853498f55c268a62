package com.obvavia.nfllondon.photoflair.objects;

/**
 * What sticker, frame and stock photo packs share: the store's description of the pack, the
 * installed version (0 when not downloaded) and the version the store offers.
 */
public abstract class PackObject {

	private String name;
	private String description;
	private String price;
	private String androidIAP;
	private String iosIAP;
	private int version;
	private int storeVersion;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAndroidIAP() {
		return androidIAP;
	}

	public void setAndroidIAP(String androidIAP) {
		this.androidIAP = androidIAP;
	}

	public String getIosIAP() {
		return iosIAP;
	}

	public void setIosIAP(String iosIAP) {
		this.iosIAP = iosIAP;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getStoreVersion() {
		return storeVersion;
	}

	public void setStoreVersion(int storeVersion) {
		this.storeVersion = storeVersion;
	}
}
