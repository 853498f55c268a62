package com.obvavia.nfllondon.models;

import android.database.Cursor;

import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StringUtils;

/**
 * One data item (event, item, vendor, list entry...) as the detail screen shows it, read from the
 * row of its detail query. Columns the query leaves out (features switched off) keep their
 * defaults.
 */
public class DetailItem {

	public long id;
	public DataType dataType;

	public String title;
	public String subtitle;
	public String description;
	public String mainImage;
	public String image;
	public String link;
	public String shareText;
	public String webContent;
	public String detailInfo1;
	public String detailInfo2;
	public String detailInfo3;
	public String detailInfo4;
	public String detailInfo5;
	public long slideshowId;
	public String mapName;
	public String mapLocation;

	public boolean favorite;
	public boolean vote;
	public double rating;
	public String notes;
	public int totalFavorites;
	public double totalVotes;
	public double averageRating;

	/**
	 * Builds the item from the first row of the cursor; null when the cursor has no row.
	 */
	public static DetailItem fromCursor(AppSettings settings, String settingsPrefix, DataType type, int dataTypeIndex, Cursor cursor) {
		if (cursor == null || !cursor.moveToFirst()) {
			return null;
		}

		DetailItem item = new DetailItem();
		item.dataType = type;

		item.id = getLong(cursor, "_id");
		item.title = getString(cursor, "Title");
		item.subtitle = getString(cursor, "Subtitle");
		item.description = getString(cursor, "Description");
		item.mainImage = getString(cursor, "MainImage");
		item.image = getString(cursor, "Image");
		item.link = getString(cursor, "Link");
		item.shareText = getString(cursor, "ShareText");
		item.webContent = getString(cursor, "WebContent");
		item.detailInfo1 = getString(cursor, "DetailInfo1");
		item.detailInfo2 = getString(cursor, "DetailInfo2");
		item.detailInfo3 = getString(cursor, "DetailInfo3");
		item.detailInfo4 = getString(cursor, "DetailInfo4");
		item.detailInfo5 = getString(cursor, "DetailInfo5");
		item.slideshowId = getLong(cursor, "SlideshowID");
		item.mapName = getString(cursor, "MapName");
		item.mapLocation = getString(cursor, "MapLocation");

		item.favorite = getLong(cursor, "Favorite") > 0;
		item.vote = getLong(cursor, "Vote") > 0;
		item.rating = getDouble(cursor, "Rating");
		item.notes = getString(cursor, "Notes");
		item.totalFavorites = (int) getLong(cursor, "TotalFavorites");
		item.totalVotes = getLong(cursor, "TotalVotes");
		item.averageRating = getDouble(cursor, "AverageRating");

		return item;
	}

	/**
	 * The Custom column of a detail control row: its own content, or null (empty or missing) when
	 * the control shows the item's own field.
	 */
	public String resolveCustom(String custom) {
		return StringUtils.isEmpty(custom) ? null : custom;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
	}

	private static double getDouble(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? 0d : cursor.getDouble(index);
	}
}
