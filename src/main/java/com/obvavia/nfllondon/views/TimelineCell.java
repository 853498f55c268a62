/*
 * Renders one row of a timeline list from a JSON object and draws the vertical timeline line, dot
 * and arrow beside it. The row can be a top-level entry, a group header with an expand button, or
 * a child row with a collapse button. bindJson fills in the text, tap action, link and image. The
 * setIsChildListItem, setIsGroupHeader, setIsExpanded, setIsFirstOnTimeline and
 * setIsLastChildInGroup setters call one another to keep margins and buttons consistent. A tap
 * goes through handlePushState, which shows dialogs or builds a link and passes it to each
 * registered TimelineListener. The inner DownloadTask saves the row's photo on a background
 * thread, then shares it or reports the result.
 */
package com.obvavia.nfllondon.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavia.nfllondon.EventApplication;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.ctcontrols.button.ButtonView;
import com.obvavia.nfllondon.ctcontrols.button.DialogTextView;
import com.obvavia.nfllondon.ctcontrols.containers.HeaderContainer;
import com.obvavia.nfllondon.ctcontrols.containers.SpacedRowContainer;
import com.obvavia.nfllondon.fragments.dialogs.AlertDialogFragment;
import com.obvavia.nfllondon.fragments.dialogs.MessageDialogFragment;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.nfllondon.models.DefaultInstances;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.TapAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimelineCell extends BaseListCell {
	protected Context context;
	/**
	 * The timeline views below stay null until ensureTimelineViews looks them up; setters that
	 * touch them call it first.
	 */
	protected View timeLineLayout;
	protected View timeLineTop;
	protected View timeLineBottom;
	protected View timeLinePoint;
	protected View expandButtonLine;
	protected View collapseButtonLine;
	protected View topMarginLine;
	protected View bottomMarginLine;
	/**
	 * Parsed once in the constructor and applied to every timeline line segment and to the dot, so
	 * later settings changes do not reach an existing cell.
	 */
	protected int lineColor;
	protected ImageView timeLineArrow;
	protected View listItemTopMargin;
	protected View listItemBottomMargin;
	private String onResumeMessage;
	protected View childDivider;
	/**
	 * These layout flags start false and change only through their setters. All of them except
	 * setIsGroupHeader skip their work when the value is unchanged.
	 */
	protected boolean isChildListItem = false;
	protected boolean isLastChildInGroup = false;
	protected boolean isFirstOnTimeline = false;
	protected boolean isGroupHeader = false;
	protected boolean isExpanded = false;
	protected ViewGroup expandButtonLayout;
	protected TextView expandButtonText;
	protected ViewGroup collapseButtonLayout;
	/**
	 * Passed unchanged to each listener's onExpand and onCollapse; it stays 0 until
	 * setGroupPosition is called.
	 */
	protected int groupPosition;
	/**
	 * Listeners are called in the order they were added; the same listener added twice is called
	 * twice.
	 */
	protected List<TimelineListener> clickListeners;
	protected TextView gutterLine3;
	protected boolean isEventCell = false;
	/**
	 * The raw first ImageList entry, without the image directory prefix, used as the download URL
	 * for save and share; null means the row has no photo.
	 */
	private String imageSource;
	private FragmentManager fragmentManager;
	private ProgressDialog progressDialog;
	/**
	 * Written by DownloadTask just before the scanner connects, because scannerClient reads it in
	 * onMediaScannerConnected.
	 */
	protected File downloadedFile;
	private MediaScannerConnection mediaScanner;

	/**
	 * Once the scanner connects it scans downloadedFile, and it disconnects when that scan
	 * completes.
	 */
	private MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {

		@Override
		public void onMediaScannerConnected() {
			mediaScanner.scanFile(downloadedFile.getPath(), null);

		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mediaScanner.disconnect();

		}

	};

	/**
	 * The line colour defaults to opaque black when TimelineLineColor is not configured.
	 */
	public TimelineCell(Context context, AppSettings settings, String skinPath) {
		super(context, settings, skinPath, DataType.Timeline, 0);
		this.context = context;
		lineColor = ColorUtils.parseColor((settings.getString("TimelineLineColor", "FF000000")));
		clickListeners = new ArrayList<TimelineCell.TimelineListener>();
	}

	@Override
	public void populateCursor(Cursor cursor) {
		// Only logs a stack trace and binds nothing; rows must be filled through bindJson.
		Exception e = new Exception("Timeline cells are populated by json object, not a cursor.");
		e.printStackTrace();
	}

	/**
	 * Title, Content, URI, ActionType, LinkList and ShowImage are read with throwing getters. A
	 * missing key jumps to the catch, and fields set before it keep their new values. Example: an
	 * event cell with ImageList ["a.jpg"] shows getImageDirectory()+"a.jpg", while imageSource
	 * becomes just "a.jpg".
	 */
	public void bindJson(final JSONObject jsonRow) {

		if (jsonRow != null) {
			// A row without a photo leaves nothing to save or share.
			imageSource = null;
			try {
				setRow1Info(jsonRow.getString("Title"));
				setRow2Info(jsonRow.getString("Content"));
				setDispatchUri(jsonRow.getString("URI"));
				setActionType(TapAction.fromCode(jsonRow.getInt("ActionType")));
				//put the web url in as the link for the social share caption
				setLink((jsonRow.getJSONArray("LinkList").length() > 0 ? (String) jsonRow.getJSONArray("LinkList").get(
						0) : ""));
				setJsonObject(jsonRow.toString());
				// With ShowImage false no image is set and imageSource stays null.
				if (jsonRow.getBoolean("ShowImage")) {
					String imageUrl;
					if (jsonRow.has("ImageList") && jsonRow.get("ImageList") instanceof JSONArray
							&& ((JSONArray) jsonRow.get("ImageList")).length() > 0) {
						// Only a string first entry is used. For any other type no image is set
						// and the row has no photo to save or share.
						if (((JSONArray) jsonRow.get("ImageList")).get(0) instanceof String) {
							if (isEventCell) {
								imageUrl = this.getImageDirectory()
										+ ((JSONArray) jsonRow.get("ImageList")).get(0);
								setImage(imageUrl);
							} else {
								// For slideshow and video rows the thumbnail is ProfileImageURL,
								// but imageSource is still the first ImageList entry, so save and
								// share use that entry.
								if (getActionType() != TapAction.OpenSlideshow && getActionType() != TapAction.OpenVideo) {
									imageUrl = (String) ((JSONArray) jsonRow.get("ImageList")).get(0);
									setImage(imageUrl);
								} else {
									imageUrl = jsonRow.getString("ProfileImageURL");
									// if video or slideshow, use the profile image
									setImage(imageUrl);
								}

							}

							imageSource = ((JSONArray) jsonRow.get("ImageList")).get(0).toString();

						}
					} else {
						// A missing, non-array or empty ImageList falls back to the profile image
						// and leaves imageSource null, so no photo dialog appears.
						imageUrl = jsonRow.getString("ProfileImageURL");
						setImage(imageUrl);
					}
				}
				if (isEventCell) {
					// Only event cells need PublishDate; it is read as Unix seconds, and a missing
					// key aborts binding here.
					String publishText = formatPublishDate(jsonRow.getLong("PublishDate"));
					setRow3Info(publishText);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Runs even when jsonRow is null or parsing failed, so the icon reflects whatever action
		// type the cell last had.
		cellContentView.setActionIcon(getActionType());
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		// Display metrics require the context to be an Activity; they scale the skin arrow bitmaps
		// to screen density.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		listItemTopMargin = findViewById(R.id.list_item_top_margin);
		listItemBottomMargin = findViewById(R.id.list_item_bottom_margin);
		childDivider = findViewById(R.id.list_item_child_divider);
		childDivider.setBackgroundColor(ColorUtils.parseColor((getSettings().getString("DetailTextColor", "#FF474747"))));
		// Taps on the content go to handlePushState, which reads the push state itself.
		cellContentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handlePushState(cellContentView.getPushState());
			}
		});
		expandButtonLayout = (ViewGroup) findViewById(R.id.list_item_expand_button_layout);
		expandButtonLayout.findViewById(R.id.list_item_expand_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onExpandClicked();
			}
		});
		expandButtonLayout.findViewById(R.id.list_item_expand_button).setBackgroundColor(
				ColorUtils.parseColor((getSettings().getString("ShowMoreColor", "FF000000"))));
		expandButtonText = (TextView) expandButtonLayout.findViewById(R.id.list_item_expand_button_text);
		expandButtonText.setTextColor(ColorUtils.parseColor((getSettings().getString("ShowMoreTextColor", "FFFFFFFF"))));
		ImageView expandButtonArrow = (ImageView) expandButtonLayout.findViewById(R.id.list_item_expand_button_arrow);
		// The skin path is a format string whose placeholder receives the image file name.
		BitmapDrawable expandArrow = new BitmapDrawable(getResources(), String.format(getSkinPath(), "ind_arrow_show_more.png"));
		expandArrow.setTargetDensity(dm);
		expandButtonArrow.setBackgroundDrawable(expandArrow);
		collapseButtonLayout = (ViewGroup) findViewById(R.id.list_item_collapse_button_layout);
		collapseButtonLayout.findViewById(R.id.list_item_collapse_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCollapseClicked();
			}
		});
		collapseButtonLayout.findViewById(R.id.list_item_collapse_button).setBackgroundColor(
				ColorUtils.parseColor((getSettings().getString("ShowMoreColor", "FF000000"))));
		TextView collapseButtonText = (TextView) collapseButtonLayout.findViewById(R.id.list_item_collapse_button_text);
		collapseButtonText.setTextColor(ColorUtils.parseColor((getSettings().getString("ShowMoreTextColor", "FFFFFFFF"))));
		// Only the collapse label is fixed here; the expand label depends on a story count and is
		// set by setShowMoreText.
		collapseButtonText.setText(getSettings().getString("TimelineShowLessText", "Hide stories"));
		ImageView collapseButtonArrow = (ImageView) collapseButtonLayout.findViewById(R.id.list_item_collapse_button_arrow);
		BitmapDrawable collapseArrow = new BitmapDrawable(getResources(), String.format(getSkinPath(), "ind_arrow_show_less.png"));
		collapseArrow.setTargetDensity(dm);
		collapseButtonArrow.setBackgroundDrawable(collapseArrow);
	}

	/**
	 * The third text row shows the publish date and is visible only for event cells. Call this
	 * before bindJson, which checks isEventCell for the image prefix and the date.
	 */
	public void setIsEventCell(boolean isEventCell) {
		if (isEventCell != this.isEventCell) {
			this.isEventCell = isEventCell;
			if (isEventCell) {
				setRow3Visibility(View.VISIBLE);
			} else {
				setRow3Visibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the prefix plus the formatted start time in the configured time zone. With the
	 * defaults the text is "Starts on " followed by month/day and 12-hour time, such as "Starts on
	 * 3/5 7:30 PM".
	 */
	protected String formatPublishDate(long publishDate) {
		String dateText = getSettings().getString("TimelineEventCellDatePrefix", "Starts on ");
		String dateFormat = getSettings().getString("TimelineEventCellDateFormat", "M/d h:mm a");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone(DefaultInstances.getTimeZoneId(getSettings())));
		// Seconds are multiplied in long arithmetic, so 90 becomes 90000 ms without int overflow.
		Date startDate = new Date(publishDate * 1000);
		dateText += simpleDateFormat.format(startDate);
		return dateText;
	}

	@Override
	public void initGutter() {
		super.initGutter();
		if (gutterLine3 == null) {
			gutterLine3 = (TextView) gutterView.findViewById(R.id.list_item_gutter_line3);
			gutterLine3.setTextColor(ColorUtils.parseColor((getSettings().getString("GutterTextColor", "FF40FF00"))));
		}
	}

	@Override
	public void resetGutter() {
		super.resetGutter();
		gutterLine3 = null;
	}

	@Override
	public boolean isGutterShown() {
		return super.isGutterShown() && gutterLine3 != null;
	}

	@Override
	public void setGutterInfo(String value) {
		setRowInfo(value, "");
	}

	@Override
	public void setRowInfo(String rowInfo1, String rowInfo2) {
		super.setRowInfo(rowInfo1, rowInfo2);
	}

	/**
	 * Requires initGutter to have run; gutterLine3 is dereferenced directly.
	 */
	public void setGutterInfoDetail(String gutterLine1, String gutterLine2, String gutterLine3) {
		super.setRowInfo(gutterLine1, gutterLine2);
		this.gutterLine3.setText(gutterLine3);
	}

	@Override
	public void clearGutter() {
		// Same precondition as setGutterInfoDetail; setIsChildListItem(true) calls this, so a
		// child row needs an initialised gutter.
		super.clearGutter();
		gutterLine3.setText("");
	}

	/**
	 * Returns without showing anything when the layout has no timeline section. Otherwise it finds
	 * each view once, colours it with lineColor, and draws the dot as an oval ShapeDrawable.
	 * Callers then dereference these views, so the layout must contain all of them.
	 */
	public void ensureTimelineViews() {
		if (timeLineLayout == null) {
			timeLineLayout = findViewById(R.id.list_item_time_line_layout);
			if (timeLineLayout == null)
				return;
		}
		if (topMarginLine == null) {
			topMarginLine = findViewById(R.id.list_item_top_margin_line);
			topMarginLine.setBackgroundColor(lineColor);
		}
		if (timeLineTop == null) {
			timeLineTop = timeLineLayout.findViewById(R.id.list_item_time_line_top);
			timeLineTop.setBackgroundColor(lineColor);
		}
		if (timeLinePoint == null) {
			timeLinePoint = timeLineLayout.findViewById(R.id.list_item_time_line_point);
			ShapeDrawable dotDrawable = new ShapeDrawable();
			dotDrawable.setShape(new OvalShape());
			dotDrawable.getPaint().setColor(lineColor);
			timeLinePoint.setBackgroundDrawable(dotDrawable);
		}
		if (timeLineBottom == null) {
			timeLineBottom = timeLineLayout.findViewById(R.id.list_item_time_line_bottom);
			timeLineBottom.setBackgroundColor(lineColor);
		}
		if (bottomMarginLine == null) {
			bottomMarginLine = findViewById(R.id.list_item_bottom_margin_line);
			bottomMarginLine.setBackgroundColor(lineColor);
		}
		if (expandButtonLine == null) {
			expandButtonLine = findViewById(R.id.list_item_expand_button_line);
			expandButtonLine.setBackgroundColor(lineColor);
		}
		if (collapseButtonLine == null) {
			collapseButtonLine = findViewById(R.id.list_item_collapse_button_line);
			collapseButtonLine.setBackgroundColor(lineColor);
		}
		if (timeLineArrow == null) {
			timeLineArrow = (ImageView) findViewById(R.id.list_item_time_line_arrow);
			BitmapDrawable arrowDrawable = new BitmapDrawable(getResources(), String.format(getSkinPath(), "pointer_timeline.png"));
			// A skin file that cannot be decoded yields a null bitmap, and the bundled pointer
			// drawable is used instead.
			if (arrowDrawable.getBitmap() == null) {
				timeLineArrow.setBackgroundResource(R.drawable.pointer_timeline);
			} else {
				timeLineArrow.setBackgroundDrawable(arrowDrawable);
			}
		}
		timeLineLayout.setVisibility(View.VISIBLE);
	}

	public boolean isChildListItem() {
		return isChildListItem;
	}

	/**
	 * Setting the flag before calling the other setters matters. setIsGroupHeader(false) checks
	 * isChildListItem() to decide the bottom margin, so it hides the margin here.
	 * setIsFirstOnTimeline(false) does not call back into this method, so there is no recursion.
	 */
	public void setIsChildListItem(boolean isChildListItem) {
		if (this.isChildListItem != isChildListItem) {
			ensureTimelineViews();
			this.isChildListItem = isChildListItem;
			if (isChildListItem) {
				// hide the timeline pointer
				timeLinePoint.setVisibility(View.INVISIBLE);
				timeLineArrow.setVisibility(View.INVISIBLE);
				// hide the bottom margin
				listItemBottomMargin.setVisibility(View.GONE);
				// hide the top margin
				listItemTopMargin.setVisibility(View.GONE);
				// show the child divider
				childDivider.setVisibility(View.VISIBLE);
				// clear the gutter text
				clearGutter();
				// turn off some flags
				setIsFirstOnTimeline(false);
				setIsGroupHeader(false);
				setIsExpanded(false);
			} else {
				timeLinePoint.setVisibility(View.VISIBLE);
				timeLineArrow.setVisibility(View.VISIBLE);
				listItemBottomMargin.setVisibility(View.VISIBLE);
				listItemTopMargin.setVisibility(View.VISIBLE);
				childDivider.setVisibility(View.GONE);
				// Leaving child mode also drops last-child status, which hides the collapse
				// button.
				setIsLastChildInGroup(false);
			}
		}
	}

	/**
	 * Order matters here. setIsChildListItem(true) hides the bottom margin, and this method then
	 * shows it again below the collapse button. The flag is stored before that call so the nested
	 * calls see the new value.
	 */
	public void setIsLastChildInGroup(boolean isLastChildInGroup) {
		if (this.isLastChildInGroup != isLastChildInGroup) {
			this.isLastChildInGroup = isLastChildInGroup;
			if (isLastChildInGroup) {
				setIsChildListItem(true);
				// show the collapse button layout
				collapseButtonLayout.setVisibility(View.VISIBLE);
				// show the bottom margin
				listItemBottomMargin.setVisibility(View.VISIBLE);
			} else {
				// hide the collapse button layout
				collapseButtonLayout.setVisibility(View.GONE);
				// hide the bottom margin
				listItemBottomMargin.setVisibility(View.GONE);
			}
		}
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	/**
	 * The first row makes the margin line and the upper line segment transparent, so the timeline
	 * starts at the dot.
	 */
	public void setIsFirstOnTimeline(boolean isFirstOnTimeline) {
		if (this.isFirstOnTimeline != isFirstOnTimeline) {
			ensureTimelineViews();
			this.isFirstOnTimeline = isFirstOnTimeline;
			if (isFirstOnTimeline) {
				// A first-on-timeline row is never a child row.
				setIsChildListItem(false);
				// hide the margin line
				topMarginLine.setBackgroundColor(Color.TRANSPARENT);
				// get rid of the top part of the line
				timeLineTop.setBackgroundColor(Color.TRANSPARENT);
			} else {
				topMarginLine.setBackgroundColor(lineColor);
				timeLineTop.setBackgroundColor(lineColor);
			}
		}

	}

	public boolean isGroupHeaderState() {
		return isGroupHeader;
	}

	/**
	 * There is no unchanged-value check; each call recomputes the expand button and bottom margin.
	 * An unexpanded header shows both, and an expanded header hides both.
	 */
	public void setIsGroupHeader(boolean isGroupHeader) {
		this.isGroupHeader = isGroupHeader;
		if (isGroupHeader) {
			setIsChildListItem(false);
			if (!isExpanded) {
				// show the expand button
				expandButtonLayout.setVisibility(View.VISIBLE);
				listItemBottomMargin.setVisibility(View.VISIBLE);
			} else {
				expandButtonLayout.setVisibility(View.GONE);
				listItemBottomMargin.setVisibility(View.GONE);
			}
		} else {
			// hide the expand button
			expandButtonLayout.setVisibility(View.GONE);
			// A non-header child row keeps its bottom margin hidden; other rows show it.
			if (isChildListItem()) {
				listItemBottomMargin.setVisibility(View.GONE);
			} else {
				listItemBottomMargin.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Ignored unless the row is already a group header, so call setIsGroupHeader(true) first.
	 */
	public void setIsExpanded(boolean isExpanded) {
		if (isGroupHeaderState() && this.isExpanded != isExpanded) {
			this.isExpanded = isExpanded;
			if (isExpanded) {
				setIsChildListItem(false);
				// hide the expand button
				expandButtonLayout.setVisibility(View.GONE);
				listItemBottomMargin.setVisibility(View.GONE);
			} else {
				// show the expand button
				expandButtonLayout.setVisibility(View.VISIBLE);
				listItemBottomMargin.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Example: 3 stories with the default template gives "3 more " followed by the plural resource
	 * word for 3. %1$s formats the int through its string form.
	 */
	public void setShowMoreText(int numStories) {
		String template = getSettings().getString("TimelineShowMoreText", "%1$s more %2$s");
		String storyText = getResources().getQuantityString(R.plurals.timelineStory, numStories);
		expandButtonText.setText(String.format(template, numStories, storyText));
	}

	public boolean addListener(TimelineListener object) {
		return clickListeners.add(object);
	}

	protected void onExpandClicked() {
		if (clickListeners.size() > 0) {
			// Each listener receives this row's group position.
			for (int l = 0; l < clickListeners.size(); l++) {
				clickListeners.get(l).onExpand(groupPosition);
			}
		}
	}

	protected void onCollapseClicked() {
		if (clickListeners.size() > 0) {
			for (int l = 0; l < clickListeners.size(); l++) {
				clickListeners.get(l).onCollapse(groupPosition);
			}
		}
	}

	protected void handlePushState(ListCellContentView.PushState pushState) {

		// The argument is not consulted; the state is read again from cellContentView.
		if (cellContentView.getPushState() == ListCellContentView.PushState.None) {
			// if no action type, or the action type is just a push
			// notification,
			// show a copy notification dialog.
			if (getActionType() == TapAction.OpenPushNotification || getActionType() == TapAction.NoActionType) {
				// Plain-notification and no-action rows first show their full content text in a
				// message dialog.
				String text = row2TextView.getText().toString();
				MessageDialogFragment dialog = MessageDialogFragment.newInstance(text);
				dialog.show(((FragmentActivity)getContext()).getSupportFragmentManager(),
						"TimelinePushNotificationDialogFragment");
			}
			//the save and share dialog, shown only for a row with a photo
			final HeaderContainer headerContainer = new HeaderContainer(context, "Photo Options");
			final DialogTextView textView = new DialogTextView(context, headerContainer.getContentView());
			textView.setText("You can save this photo to you camera roll or share on social media.");
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(null, Typeface.BOLD);
			headerContainer.getContentView().addView(textView);
			final SpacedRowContainer rowContainer = new SpacedRowContainer(context, headerContainer.getContentView());
			headerContainer.getContentView().addView(rowContainer);
			final ButtonView btnSave = new ButtonView(context, rowContainer, 1);
			btnSave.setText("Save");
			rowContainer.addView(btnSave);
			btnSave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// try to save
					if (DisplayUtils.hasPermission(getContext())) {
						// The download runs in the background behind its progress dialog, which
						// reports the result; the options dialog is closed at once.
						new DownloadTask(false).execute(imageSource);
						headerContainer.dismiss();
					} else {
						DisplayUtils.requestPermission(getContext());
					}
				}
			});
			ButtonView btnShare = new ButtonView(context, rowContainer, 1);
			btnShare.setText("Share");
			rowContainer.addView(btnShare);
			btnShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// try to save, then share
					if (DisplayUtils.hasPermission(getContext())) {
						// Same path as Save, but the task opens a share chooser after a successful
						// download.
						new DownloadTask(true).execute(imageSource);
						headerContainer.dismiss();
					} else {
						DisplayUtils.requestPermission(getContext());
					}
				}
			});
			if (imageSource != null)
				headerContainer.show();
			// Parse the URI (dispatchURL)
			Uri uri = Uri.parse(getDispatchUri().replace(" ", ""));
			ActionType actionType;
			try {
				// A missing segment throws IndexOutOfBoundsException and a non-numeric one throws
				// NumberFormatException; both are RuntimeExceptions and end the tap here.
				actionType = ActionType.fromCode((Integer.parseInt(uri.getPathSegments().get(0))));
			} catch (RuntimeException e) {
				// no first path segment (a row without a URI), or it is not a numeric action type
				return;
			}
			switch (actionType) {
			case OpenStoryView:
				String link = getDispatchUri();
				String jsonData;
				try {
					jsonData = URLEncoder.encode(getJsonObject(), "UTF-8");
					// Every "}" in the link gets the URL-encoded row JSON inserted before it as an
					// "object" field. The encoding turns braces into %7B and %7D, so the inserted
					// text adds no new "}". Example: json={"a":1} becomes
					// json={"a":1,"object":"..."}.
					link = link.replace("}", ",\"object\":" + "\"" + jsonData + "\"" + "}");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (clickListeners.size() > 0) {
					for (int l = 0; l < clickListeners.size(); l++) {
						clickListeners.get(l).onAction(link);
					}
				}
				break;
			default:
				if (clickListeners.size() > 0) {
					for (int l = 0; l < clickListeners.size(); l++) {
						// Other action types pass the dispatch URI unchanged.
						clickListeners.get(l).onAction(getDispatchUri());
					}
				}
				break;
			}
		} else if (cellContentView.getPushState() == ListCellContentView.PushState.Pushed) {
			String url;
			// In the pushed state a share URL is built with a JSON message and five empty custom
			// fields.
			StringBuilder sb = new StringBuilder();
			final String CT_CONSTANT_QS_PREFIX = "content://com.obvavia.APP_NAME/22?json={";
			final String CT_CONSTANT_MESSAGE = "\"message\":\"";
			final String CT_CONSTANT_CUSTOM1 = "\",\"custom1\":\"\"";
			final String CT_CONSTANT_CUSTOM2 = ",\"custom2\":\"\"";
			final String CT_CONSTANT_CUSTOM3 = ",\"custom3\":\"\"";
			final String CT_CONSTANT_CUSTOM4 = ",\"custom4\":\"\"";
			final String CT_CONSTANT_CUSTOM5 = ",\"custom5\":\"\"";
			sb.append(CT_CONSTANT_QS_PREFIX);
			sb.append(CT_CONSTANT_MESSAGE);
			// Marks where the message starts, so the escaping step below touches only the message
			// text and not the prefix.
			int messageStart = sb.length();
			// Action types not listed add nothing, which leaves an empty message.
			switch (getActionType()) {
			case NoActionType:
			case OpenPushNotification:
				if (row2TextView != null) {
					sb.append(row2TextView.getText().toString());
				}
				break;
			case OpenEvent:

				sb.append(getSettings().getString("EventSocialCaption", ""));
				break;
			case OpenStoryView:
			case OpenURL:
			case OpenSlideshow:
			case OpenVideo:

				// The web link is preferred as the share caption; the title is used only when the
				// link is empty.
				if (getLink().length() > 0) {
					sb.append(getLink());
				} else {
					if (row1TextView != null) {
						sb.append(row1TextView.getText().toString());
					}
				}
				break;
			}
			// Backslashes and quotes in the message are escaped, so the JSON stays whole.
			sb.replace(messageStart, sb.length(), sb.substring(messageStart).replace("\\", "\\\\").replace("\"", "\\\""));
			// This constant begins with the quote that closes the message string.
			sb.append(CT_CONSTANT_CUSTOM1);
			sb.append(CT_CONSTANT_CUSTOM2);
			sb.append(CT_CONSTANT_CUSTOM3);
			sb.append(CT_CONSTANT_CUSTOM4);
			sb.append(CT_CONSTANT_CUSTOM5);
			sb.append("}");
			url = sb.toString();
			if (clickListeners.size() > 0) {
				for (int l = 0; l < clickListeners.size(); l++) {
					clickListeners.get(l).onAction(url);
				}
			}
		}
	}

	/**
	 * Uses the fragment manager from setSupportFragmentManager, which must be set before a
	 * download finishes. The dialog shows only the message and the default positive button.
	 */
	protected void showDownloadDialog(String downloadMessage, boolean result) {
		AlertDialogFragment dialog = AlertDialogFragment.newInstance("", downloadMessage,
				getResources().getString(R.string.dialog_default_positive), false);
		dialog.show(getSupportFragmentManager(), "dialog_download_complete");
	}

	/**
	 * onAction receives the dispatch URI, the URI with the embedded row JSON, or the share URL
	 * built in the pushed state.
	 */
	public interface TimelineListener {
		public void onExpand(int groupPosition);

		public void onAction(String link);

		public void onCollapse(int groupPosition);
	}

	protected String getOnResumeMessage() {
		return onResumeMessage;
	}

	public void setSupportFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	protected FragmentManager getSupportFragmentManager() {
		return fragmentManager;
	}

	/**
	 * Downloads one URL into the photo directory. The progress dialog is the outer cell's field,
	 * so tasks on the same cell share it.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		protected Uri savedUri;
		protected boolean shareAfter;

		protected DownloadTask(boolean shareAfter) {
			super();
			this.shareAfter = shareAfter;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// show our dialog with progress bar
			showProgress();
		}

		@Override
		protected Boolean doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			try {

				// The file name keeps its leading slash so it can be appended to the directory
				// path. A URL with no "/" makes substring(-1) throw, which returns false.
				String fileName = sUrl[0].substring(sUrl[0].lastIndexOf("/"));
				URL url = new URL(sUrl[0]);
				// This connection supplies only the content length; the bytes are read from a
				// second stream that url.openStream() opens.
				URLConnection connection = url.openConnection();
				connection.connect();

				if (isCancelled()) {
					return false;
				}
				// Used only to scale progress; -1 when the server gives no length.
				int fileLength = connection.getContentLength();
				input = new BufferedInputStream(url.openStream());
				if (isCancelled()) {
					return false;
				}

				File outputFile = new File(getDownloadDir().getAbsolutePath() + fileName);
				// An existing file with the same name is replaced.
				if (outputFile.exists()) {
					outputFile.delete();
				}
				long total = 0;
				output = new FileOutputStream(outputFile);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					// Cancelling mid-download deletes the partial file.
					if (isCancelled()) {
						outputFile.delete();
						return false;
					}
					total += count;
					// publishing the progress, when the server gave the length
					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}

				if (isCancelled()) {
					outputFile.delete();
					return false;
				}

				savedUri = Uri.fromFile(outputFile);

				// The file is announced to the media store by broadcast and also scanned through
				// scannerClient.
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));

				// Must be set before connect, because the scanner callback reads downloadedFile.
				downloadedFile = outputFile;
				mediaScanner = new MediaScannerConnection(context, scannerClient);
				mediaScanner.connect();

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {

				// Output is flushed and closed before input; close errors are ignored and do not
				// change the result.
				try {
					if (output != null) {
						output.flush();
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (IOException ignored) {
				}
			}
			// Reached only when the try block finished, because every failure path returns false
			// earlier.
			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Progress can arrive after the dialog has been dismissed and cleared, so the null
			// check is needed.
			if (progressDialog != null) {
				progressDialog.setProgress(progress[0]);
			}
		}

		@Override
		protected void onCancelled() {
			dismissProgress();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// dismiss our progress dialog
			dismissProgress();
			String downloadMessage = "";
			// A null or false result selects the failure message.
			if (result != null && result) {
				downloadMessage = String.format(getSettings().getString("PFSaveMessageAndroid",
						"Your photo has been saved to your gallery in the Stadium Guide folder."), getDirectoryName());
			} else {
				downloadMessage = "There was a problem downloading this wallpaper.  Please try again at a later date.";
			}
			// if it was a download and share that succeeded, show the share dialog
			if (shareAfter && result != null && result) {
				// then present the share dialog
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM, savedUri);
				context.startActivity(Intent.createChooser(share, "Share"));
			} else {
				// just show the download complete or failure dialog
				showDownloadDialog(downloadMessage, false);
			}
		}

		/**
		 * Exceptions from dismiss are swallowed, and the field is cleared either way.
		 */
		protected void dismissProgress() {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
			progressDialog = null;
		}

		/**
		 * Any previous dialog is closed first, so a cell has at most one progress dialog. Back
		 * cancels the task and shows a toast; a touch outside does not cancel it.
		 */
		protected void showProgress() {
			dismissProgress();
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					Toast.makeText(EventApplication.getAppContext(), "Download cancelled.", Toast.LENGTH_SHORT).show();
				}
			});
			progressDialog.setMessage("Downloading...");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Show progress dialog
			progressDialog.show();
		}

		public File getDownloadDir() {
			// The folder name comes from getDirectoryName, so the save message names the same
			// folder the file went to.
			return StorageUtils.getDirectory(context, getDirectoryName(), false, false);
		}

		/**
		 * Gets the directory name for photos: the custom photo directory name,
		 * the photo directory name, the event name, or "photos" depending on
		 * available configurations.
		 * 
		 * @return The custom photo directory name if one has been configured,
		 *         the photo directory if one has been configured, the name of
		 *         the event, or "photos".
		 */
		public String getDirectoryName() {
			// TextUtils.isEmpty treats null and "" alike, so an unset key and an empty value both
			// fall through to the next setting.
			String dirName = getSettings().getString("PFDirectoryName", "");
			// get the directory name if one was set in the config
			if (TextUtils.isEmpty(dirName)) {
				dirName = getSettings().getString("PhotosDirectoryName", "");
				if (TextUtils.isEmpty(dirName)) {
					// use the event name if no others were set
					dirName = getSettings().getString("EventName", "photos");
				}
			}
			return dirName;
		}

	}
}
