package com.obvavia.nfllondon.photoflair.objects;

import java.util.ArrayList;

/** A frame pack; files are the bare names of its images. */
public class FrameObject extends PackObject {

	private ArrayList<String> files;

	public ArrayList<String> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<String> files) {
		this.files = files;
	}
}
