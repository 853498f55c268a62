package com.obvavia.nfllondon.sharing;

/**
 * What is known of a shared or saved item: its id and the texts, link and image to share.
 */
public class ShareInfo {
	public int id;
	public String title;
	public String subtitle;
	public String description;
	public String link;
	public String image;
}
