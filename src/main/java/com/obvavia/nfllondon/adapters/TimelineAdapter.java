package com.obvavia.nfllondon.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obvavia.nfllondon.activities.BaseFragmentActivity;
import com.obvavia.nfllondon.types.TapAction;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.views.TimelineCell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The timeline from a cached feed file: a JSON array of groups, each an array of rows. A group's
 * first row is its header (with "N more" while collapsed) and the others are its children, the last
 * of them with "hide". Rows that open an event are event cells.
 */
public class TimelineAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final AppSettings settings;
	private final TimelineCell.TimelineListener listener;
	private final FragmentManager fragmentManager;
	private final String skinPath;
	private JSONArray groups = new JSONArray();

	public TimelineAdapter(Context context, AppSettings settings, int eventId, TimelineCell.TimelineListener listener,
			FragmentManager fragmentManager) {
		this.context = context;
		this.settings = settings;
		this.listener = listener;
		this.fragmentManager = fragmentManager;
		skinPath = ((BaseFragmentActivity) context).getImagePathFormat();
	}

	/** Reads the feed file; a file that can't be read or parsed leaves the timeline empty. */
	public void load(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					read += in.read(data, read, data.length - read);
				}
				groups = new JSONArray(new String(data, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			groups = new JSONArray();
		} catch (JSONException e) {
			groups = new JSONArray();
		}
	}

	@Override
	public int getGroupCount() {
		return groups.length();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.optJSONArray(groupPosition).length() - 1;
	}

	@Override
	public JSONObject getGroup(int groupPosition) {
		return groups.optJSONArray(groupPosition).optJSONObject(0);
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		return groups.optJSONArray(groupPosition).optJSONObject(childPosition + 1);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TimelineCell cell = createCell(groupPosition, getGroup(groupPosition));
		cell.setIsFirstOnTimeline(groupPosition == 0);
		int hidden = getChildrenCount(groupPosition);
		cell.setIsGroupHeader(hidden > 0);
		cell.setIsExpanded(isExpanded);
		if (hidden > 0 && !isExpanded) {
			cell.setShowMoreText(hidden);
		}
		return cell;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		TimelineCell cell = createCell(groupPosition, getChild(groupPosition, childPosition));
		cell.setIsChildListItem(true);
		cell.setIsLastChildInGroup(isLastChild);
		return cell;
	}

	/** A new cell for a row: each cell gets the listener once, and images are never left from another row. */
	private TimelineCell createCell(int groupPosition, JSONObject row) {
		TimelineCell cell = new TimelineCell(context, settings, skinPath);
		cell.addListener(listener);
		cell.setSupportFragmentManager(fragmentManager);
		cell.setGroupPosition(groupPosition);
		cell.setIsEventCell(row.optInt("ActionType") == TapAction.OpenEvent.getCode());
		cell.bindJson(row);
		cell.ensureTimelineViews();
		return cell;
	}
}
