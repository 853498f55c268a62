package com.obvavia.nfllondon.photoflair.objects;

import java.util.ArrayList;
import java.util.HashMap;

/** A stock photo pack; each file is {"image": "images/stockPhotos/<pack>/<file>"}. */
public class StockPhotoObject extends PackObject {

	private ArrayList<HashMap<String, String>> files;

	public ArrayList<HashMap<String, String>> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<HashMap<String, String>> files) {
		this.files = files;
	}
}
