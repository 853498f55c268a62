/*
 * Turns a JSON object into a timeline row, draws the vertical timeline line with its point and
 * arrow, and lets rows be grouped under a header that shows or hides its children with "show more"
 * and "hide" buttons. The row's role is kept in boolean flags (child, last child, first on
 * timeline, group header, expanded), and the setters for these call one another so that
 * conflicting roles are switched off and view visibility follows the flags. Taps on the content go
 * through handlePushState, which builds a dispatch URI string and passes it to every registered
 * TimelineCellListener; the expand and collapse buttons report the stored group position instead.
 * The role setters touch views that initViews and setupTimelineLine look up, so those lookups must
 * succeed first.
 */
package com.obvavia.nfllondon.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.StringUtils;
import com.obvavia.nfllondon.models.DefaultInstances;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.TapAction;
import com.obvavia.nfllondon.fragments.dialogs.MessageDialogFragment;

public class TimelineListCell extends BaseListCell {

	/**
	 * Third gutter text line, looked up by initGutterLine and set back to null by
	 * releaseGutterLine; setInfoWithGutter and clearGutterText need it to be non-null.
	 */
	protected TextView gutterLine3;
	/**
	 * The timeline views below are found lazily and given their colour by setupTimelineLine, and
	 * stay null until it runs.
	 */
	protected View timeLineLayout;
	protected View timeLineBottom;
	protected View timeLineTop;
	protected View timeLinePoint;
	protected View expandButtonLine;
	protected View collapseButtonLine;
	protected View topMarginLine;
	protected View bottomMarginLine;
	protected ImageView timeLineArrow;
	protected View listItemTopMargin;
	protected View listItemBottomMargin;
	protected ViewGroup expandButtonLayout;
	protected TextView expandButtonText;
	protected ViewGroup collapseButtonLayout;
	protected View childDivider;
	
	/**
	 * Sent unchanged to the listeners' onExpand and onCollapse; the cell never derives it itself.
	 */
	protected int groupPosition;
	
	/**
	 * Each role setter compares against these flags, so views change only when a value actually
	 * changes; setIsGroupHeader is the exception and reapplies its views on every call.
	 */
	protected boolean childListItem = false;
	protected boolean lastChildInGroup = false;
	protected boolean firstOnTimeline = false;
	protected boolean groupHeader = false;
	protected boolean expanded = false;
	protected boolean eventCell = false;
	
	/**
	 * The line colour comes from the "TimelineLineColor" setting (default "FF000000"), and the
	 * listener list starts out empty.
	 */
	public TimelineListCell(Context context, AppSettings settings, String skinPath) {
		super(context, settings, skinPath, DataType.Timeline, 0);
		timelineLineColor = ColorUtils.parseColor(settings.getString(
				"TimelineLineColor", "FF000000"));
		cellListeners = new ArrayList<TimelineListCell.TimelineCellListener>();

	}

	@Override
	public void populateFromCursor(Cursor cursor) {
		// Only prints a stack trace; nothing is thrown and the cell's contents are left as they
		// were.
		new Exception("Timeline cells are populated by json object, not a cursor.").printStackTrace();
	}
	
	/**
	 * Fields are filled one by one, so a missing key or a wrong type throws partway through, is
	 * caught below, and leaves the fields set before it in place; the action type is passed to
	 * contentView even when jObj is null.
	 */
	public void populateFromJson(JSONObject jObj) {
		
		if (jObj != null)
		{
			try
			{
				setRow1Info(jObj.getString("Title"));
				setRow2Info(jObj.getString("Content"));
				setDispatchUri(jObj.getString("URI"));
				setActionType(TapAction.fromCode(jObj.getInt("ActionType")));
				// Takes the first LinkList entry as the link, or "" when the array is empty; a
				// missing LinkList key throws.
				String link = jObj.getJSONArray("LinkList").length() > 0 ? (String)jObj.getJSONArray("LinkList").get(0) : "";
				setLink(link);
				setJsonObject(jObj.toString());
				
				// With ShowImage false, setImage is not called; with a non-empty ImageList, a
				// String first entry is used; a non-String first entry leaves the image unset;
				// with no usable list, ProfileImageURL is used.
				if(jObj.getBoolean("ShowImage")){
					if(jObj.has("ImageList") && jObj.get("ImageList") instanceof JSONArray && ((JSONArray) jObj.get("ImageList")).length() > 0){
						if(((JSONArray) jObj.get("ImageList")).get(0) instanceof String){
							// setIsEventCell must be called before this method for event cells to
							// get the directory-prefixed image and the date row.
							if(eventCell){
								setImage(getImageDirectory() + ((JSONArray) jObj.get("ImageList")).get(0));
							}else{
								// For slideshows and videos the profile image is shown even when
								// an image list is present.
								if(getActionType() == TapAction.OpenSlideshow || getActionType() == TapAction.OpenVideo){
									setImage(jObj.getString("ProfileImageURL"));
								}else
									setImage((String)((JSONArray) jObj.get("ImageList")).get(0));
							}
						}
						
					}else{
						setImage(jObj.getString("ProfileImageURL"));
					}
				}
					
			
				
				// PublishDate is read as seconds and formatted into row 3, which setIsEventCell
				// has made visible.
				if(eventCell)
					setRow3Info(formatEventDate(jObj.getLong("PublishDate")));
				
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		contentView.setActionType(this.getActionType());
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		// The metrics let the skin arrow bitmaps scale to the screen density; the cast requires
		// the context to be an Activity.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		listItemTopMargin = findViewById(R.id.list_item_top_margin);
		listItemBottomMargin = findViewById(R.id.list_item_bottom_margin);
		childDivider = findViewById(R.id.list_item_child_divider);
		childDivider.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("DetailTextColor", "#FF474747")));
		
		// A tap on the content routes through handlePushState using the content view's current
		// push state.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				handlePushState(contentView.getPushState());
			}
		});

		expandButtonLayout = (ViewGroup) findViewById(R.id.list_item_expand_button_layout);
		expandButtonLayout.findViewById(R.id.list_item_expand_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				notifyExpand();
			}
		});
		expandButtonLayout.findViewById(R.id.list_item_expand_button).setBackgroundColor(ColorUtils.parseColor(getSettings().getString("ShowMoreColor", "FF000000")));
		expandButtonText = ((TextView)expandButtonLayout.findViewById(R.id.list_item_expand_button_text));
		expandButtonText.setTextColor(ColorUtils.parseColor(getSettings().getString("ShowMoreTextColor", "FFFFFFFF")));
		ImageView expandButtonArrow = ((ImageView)expandButtonLayout.findViewById(R.id.list_item_expand_button_arrow));
		// getSkinPath() is a format pattern, and the file name is substituted into it to form the
		// bitmap path.
		BitmapDrawable expandBmp = new BitmapDrawable(getResources(), String.format(getSkinPath(), "ind_arrow_show_more.png")); 
		expandBmp.setTargetDensity(metrics);
		expandButtonArrow.setBackgroundDrawable(expandBmp);
		
		collapseButtonLayout = (ViewGroup) findViewById(R.id.list_item_collapse_button_layout);
		collapseButtonLayout.findViewById(R.id.list_item_collapse_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyCollapse();
			}
		});
		collapseButtonLayout.findViewById(R.id.list_item_collapse_button).setBackgroundColor(ColorUtils.parseColor(getSettings().getString("ShowMoreColor", "FF000000")));
		TextView collapseText = ((TextView)collapseButtonLayout.findViewById(R.id.list_item_collapse_button_text));
		collapseText.setTextColor(ColorUtils.parseColor(getSettings().getString("ShowMoreTextColor", "FFFFFFFF")));
		// Only the collapse label is fixed here; the expand label depends on the hidden count and
		// is set by setShowMoreText.
		collapseText.setText(getSettings().getString("TimelineShowLessText", "Hide stories"));
		ImageView collapseButtonArrow = ((ImageView)collapseButtonLayout.findViewById(R.id.list_item_collapse_button_arrow));
		BitmapDrawable collapseBmp = new BitmapDrawable(getResources(), String.format(getSkinPath(), "ind_arrow_show_less.png")); 
		collapseBmp.setTargetDensity(metrics);
		collapseButtonArrow.setBackgroundDrawable(collapseBmp);
	}
	
	/**
	 * Row 3 is shown only for event cells, and the view is touched only when the flag changes.
	 */
	public void setIsEventCell(boolean isEventCell){
		if(isEventCell != this.eventCell){
			this.eventCell = isEventCell;
			
			if(this.eventCell)
				setRow3Visibility(View.VISIBLE);
			else
				setRow3Visibility(View.GONE);
		}
	}
	
	/**
	 * The prefix and pattern come from settings and the time zone from DefaultInstances; for
	 * example, an eventDate of 1000 seconds becomes a Date of 1,000,000 ms before formatting.
	 */
	protected String formatEventDate(long eventDate){
		
		String prefix = getSettings().getString("TimelineEventCellDatePrefix", "Starts on ");
		String formatString = getSettings().getString("TimelineEventCellDateFormat", "M/d h:mm a");

		SimpleDateFormat formatter = new SimpleDateFormat(formatString);
		formatter.setTimeZone(TimeZone.getTimeZone(DefaultInstances.getTimeZoneId(getSettings())));
		// the publish date is given in seconds
		Date startDate = new Date(eventDate*1000);
		
		return prefix + formatter.format(startDate);
	}
	
	@Override
	public void initGutterLine() {
		super.initGutterLine();
		
		// The third line is looked up and coloured once; after releaseGutterLine clears it, the
		// next call finds and colours it again.
		if(gutterLine3 == null){
			gutterLine3 = (TextView)gutterView.findViewById(R.id.list_item_gutter_line3);
			gutterLine3.setTextColor(ColorUtils.parseColor(getSettings().getString("GutterTextColor", "FF40FF00")));
		}
	}
	
	@Override
	public void releaseGutterLine() {
		super.releaseGutterLine();
		gutterLine3 = null;
	}
	
	@Override
	public boolean hasGutterLine() {
		// True only when the base gutter and the third line are both present.
		return super.hasGutterLine() && gutterLine3 != null;
	}
	
	/**
	 * The gutter text goes into row 1 with an empty row 2 through setRowsInfo, not into
	 * gutterLine3.
	 */
	@Override
	public void setGutterInfo(String gutterText){
		setRowsInfo(gutterText, "");
	}
	
	@Override
	public void setRowsInfo(String row1, String row2) {
		super.setRowsInfo(row1, row2);
	}

	/**
	 * Requires initGutterLine to have run without a later releaseGutterLine, since gutterLine3 is
	 * written directly.
	 */
	public void setInfoWithGutter(String row1, String row2, String gutterText){
		super.setRowsInfo(row1, row2);
		
		gutterLine3.setText(gutterText);
	}

	@Override
	public void clearGutterText(){
		super.clearGutterText();
		
		gutterLine3.setText("");
	}
	
	public void setupTimelineLine(){
		// When the layout has no timeline section the method returns early, leaves every other
		// timeline view null and shows nothing.
		if(timeLineLayout == null){
			timeLineLayout = findViewById(R.id.list_item_time_line_layout);
			
			if(timeLineLayout == null){
				return;
			}
		}
		if(topMarginLine == null){
			topMarginLine = findViewById(R.id.list_item_top_margin_line);
			topMarginLine.setBackgroundColor(timelineLineColor);
		}
		if(timeLineTop == null){
			timeLineTop = timeLineLayout.findViewById(R.id.list_item_time_line_top);
			timeLineTop.setBackgroundColor(timelineLineColor);
		}
		if(timeLinePoint == null){
			timeLinePoint = timeLineLayout.findViewById(R.id.list_item_time_line_point);
			// The timeline point is an oval filled with the line colour rather than a bitmap.
			ShapeDrawable timeLineDrawable = new ShapeDrawable();     
			timeLineDrawable.setShape(new OvalShape()); 
			timeLineDrawable.getPaint().setColor(timelineLineColor);
	            
			timeLinePoint.setBackgroundDrawable(timeLineDrawable);
		}
		if(timeLineBottom == null){
			timeLineBottom = timeLineLayout.findViewById(R.id.list_item_time_line_bottom);
			timeLineBottom.setBackgroundColor(timelineLineColor);
		}
		if(bottomMarginLine == null){
			bottomMarginLine = findViewById(R.id.list_item_bottom_margin_line);
			bottomMarginLine.setBackgroundColor(timelineLineColor);
		}
		if(expandButtonLine == null){
			expandButtonLine = findViewById(R.id.list_item_expand_button_line);
			expandButtonLine.setBackgroundColor(timelineLineColor);
		}
		if(collapseButtonLine == null){
			collapseButtonLine = findViewById(R.id.list_item_collapse_button_line);
			collapseButtonLine.setBackgroundColor(timelineLineColor);
		}
		if(timeLineArrow == null){
			timeLineArrow = (ImageView)findViewById(R.id.list_item_time_line_arrow);
			
			// fall back to the bundled drawable when the skin has no arrow image
			BitmapDrawable bmp = new BitmapDrawable(getResources(), String.format(getSkinPath(), "pointer_timeline.png")); 
			if(bmp.getBitmap() == null){
				timeLineArrow.setBackgroundResource(R.drawable.pointer_timeline);
			}else
				timeLineArrow.setBackgroundDrawable(bmp);
		}
		// Shown on every call, even when all the views were already found.
		timeLineLayout.setVisibility(View.VISIBLE);

	}
	
	public boolean isChildListItem(){
		return childListItem;
	}
	
	/**
	 * Runs setupTimelineLine before the flag changes so that timeLinePoint and timeLineArrow are
	 * available below.
	 */
	public void setIsChildListItem(boolean isChildListItem){
		if(this.childListItem != isChildListItem){
			setupTimelineLine();
			
			// The flag is set before the cascading calls because setIsGroupHeader(false) reads
			// isChildListItem() to decide whether to hide the bottom margin.
			this.childListItem = isChildListItem;
			
			// A child hides the point, arrow and margins, shows a divider and no gutter text, and
			// drops first, header and expanded roles; setIsExpanded only acts while the cell is a
			// group header.
			if(this.childListItem){
				timeLinePoint.setVisibility(View.INVISIBLE);
				timeLineArrow.setVisibility(View.INVISIBLE);
				listItemBottomMargin.setVisibility(View.GONE);
				listItemTopMargin.setVisibility(View.GONE);
				childDivider.setVisibility(View.VISIBLE);
				clearGutterText();
				
				setIsFirstOnTimeline(false);
				setIsGroupHeader(false);
				setIsExpanded(false);
			}else{
				timeLinePoint.setVisibility(View.VISIBLE);
				timeLineArrow.setVisibility(View.VISIBLE);
				listItemBottomMargin.setVisibility(View.VISIBLE);
				listItemTopMargin.setVisibility(View.VISIBLE);
				childDivider.setVisibility(View.GONE);
				
				// Returning to a top-level row also clears the last-child state and, with it, the
				// collapse button.
				setIsLastChildInGroup(false);
			}
		}
	}
	
	public void setIsLastChildInGroup(boolean isLastChild){
		
		// Marking a last child first forces the child role, which hides the bottom margin, so the
		// margin and the collapse button are shown after that call.
		if(this.lastChildInGroup != isLastChild){
			this.lastChildInGroup = isLastChild;
			
			if(this.lastChildInGroup){
				setIsChildListItem(true);
				collapseButtonLayout.setVisibility(View.VISIBLE);
				listItemBottomMargin.setVisibility(View.VISIBLE);
			}else{
				collapseButtonLayout.setVisibility(View.GONE);
				listItemBottomMargin.setVisibility(View.GONE);
			}
		} 
	}
	
	public void setGroupPosition(int groupPosition){
		this.groupPosition = groupPosition;
	}
	
	public int getGroupPosition(){
		return groupPosition;
	}
	
	/**
	 * Being first on the timeline forces a top-level row and paints the line segments above the
	 * point transparent, so the line starts at the point; clearing it restores timelineLineColor.
	 */
	public void setIsFirstOnTimeline(boolean isFirstOnTimeline){
		if(this.firstOnTimeline != isFirstOnTimeline){
			setupTimelineLine();
			
			this.firstOnTimeline = isFirstOnTimeline;
			
			if(this.firstOnTimeline){
				setIsChildListItem(false);
				topMarginLine.setBackgroundColor(Color.TRANSPARENT);
				timeLineTop.setBackgroundColor(Color.TRANSPARENT);
			}else{
				topMarginLine.setBackgroundColor(timelineLineColor);
				timeLineTop.setBackgroundColor(timelineLineColor);
			}
		} 
	}
	
	public boolean isGroupHeader(){
		return groupHeader;
	}
	
	/**
	 * A header shows the expand button and bottom margin only while collapsed; for a non-header,
	 * the margin stays only on top-level rows.
	 */
	public void setIsGroupHeader(boolean isGroupHeader){
		this.groupHeader = isGroupHeader;
		
		if(this.groupHeader){
			setIsChildListItem(false);
			
			if(!expanded){
				expandButtonLayout.setVisibility(View.VISIBLE);
				listItemBottomMargin.setVisibility(View.VISIBLE);
			}else{
				expandButtonLayout.setVisibility(View.GONE);
				listItemBottomMargin.setVisibility(View.GONE);
			}
		}else{
			expandButtonLayout.setVisibility(View.GONE);
			if(isChildListItem())
				listItemBottomMargin.setVisibility(View.GONE);
			else
				listItemBottomMargin.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Ignored unless the cell is a group header; expanding hides the expand button and margin so
	 * child rows follow directly.
	 */
	public void setIsExpanded(boolean isExpanded){
		if(isGroupHeader()){
			if(this.expanded != isExpanded){
				this.expanded = isExpanded;
				
				if(this.expanded){
					setIsChildListItem(false);
					
					expandButtonLayout.setVisibility(View.GONE);
					listItemBottomMargin.setVisibility(View.GONE);
				}else{
					expandButtonLayout.setVisibility(View.VISIBLE);
					listItemBottomMargin.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * With the default template, numHidden 3 gives "3 more " followed by the plural resource's
	 * quantity string for 3.
	 */
	public void setShowMoreText(int numHidden){
		String showMoreTextTemplate = getSettings().getString("TimelineShowMoreText", "%1$s more %2$s");
		String storyString = getResources().getQuantityString(R.plurals.timelineStory, numHidden);
		
		expandButtonText.setText(String.format(showMoreTextTemplate, numHidden, storyString));
	}
	
	/**
	 * Listeners are kept in the order they were added; duplicates are allowed, and this class
	 * offers no way to remove one.
	 */
	public boolean addCellListener(TimelineCellListener clickListener){
		return cellListeners.add(clickListener);
	}
	
	/**
	 * Every listener receives the same group position, in the order the listeners were added.
	 */
	protected void notifyExpand(){
		if(cellListeners.size() <= 0)
			return;
		
		for(int i = 0; i < cellListeners.size(); i++){
			cellListeners.get(i).onExpand(groupPosition);
		}
	}
	
	protected void notifyCollapse(){
		if(cellListeners.size() <= 0)
			return;
		
		for(int i = 0; i < cellListeners.size(); i++){
			cellListeners.get(i).onCollapse(groupPosition);
		}
	}
	
	protected void handlePushState(ListCellContentView.PushState pushState){
		// Branches on contentView's current push state rather than on the argument passed in.
		if (contentView.getPushState() == ListCellContentView.PushState.None) {

			// The dialog does not end the tap, so a non-empty dispatch URI is still handled after
			// it is shown.
			if(getActionType() == TapAction.OpenPushNotification || getActionType() == TapAction.NoActionType)
				MessageDialogFragment.newInstance(messageText.getText().toString()).show(((FragmentActivity)getContext()).getSupportFragmentManager(), "TimelinePushNotificationDialogFragment");

			if (!StringUtils.isEmpty(getDispatchUri())) {
				// Spaces are removed before parsing. The first path segment must be a numeric
				// action code, and a missing or non-numeric one ends the tap silently.
				Uri dispatchUri = Uri.parse(getDispatchUri().replace(" ", ""));

				ActionType dispatchValue;
				try{
					dispatchValue = ActionType.fromCode(Integer.parseInt(dispatchUri.getPathSegments().get(0)));
				}catch(RuntimeException e){
					return;
				}
				
				// For story views every "}" in the unstripped URI gets the cell's URL-encoded JSON
				// inserted before it; for example, json={"id":1} becomes
				// json={"id":1,"object":"%7B...%7D"}.
				switch(dispatchValue){			
				case OpenStoryView: 
					// pass the cell's own json along inside the uri's json payload
					String modifiedUri = getDispatchUri();
					try{
						modifiedUri = modifiedUri.replace("}", ",\"object\":\"" + URLEncoder.encode(getJsonObject(), "UTF-8") + "\"}");
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
					
					if(cellListeners.size() > 0){
						for(int i = 0; i < cellListeners.size(); i++){
							cellListeners.get(i).onDispatch(modifiedUri);
						}
					}
					break;
				// Other action codes pass the unmodified dispatch URI, spaces included.
				default: 
					if(cellListeners.size() > 0){
						for(int i = 0; i < cellListeners.size(); i++){
							cellListeners.get(i).onDispatch(getDispatchUri());
						}
					}
				}
			}
		}else if(contentView.getPushState() == ListCellContentView.PushState.Pushed){
			
			StringBuilder linkBuilder = new StringBuilder();
			linkBuilder.append("content://com.obvavia.APP_NAME/22?json={\"message\":\"");
			int messageStart = linkBuilder.length();
			switch(getActionType()){
			case NoActionType:
			case OpenPushNotification:
			{			
				if (messageText != null) {
					linkBuilder.append(messageText.getText().toString());
				}
				break;
			}
			
			// These types use the link when one is set, and otherwise the caption text.
			case OpenStoryView:
			case OpenURL:
			case OpenSlideshow:
			case OpenVideo:

				if(getLink().length() > 0){
					linkBuilder.append(getLink());
				}else{
					if (captionText != null) {
						linkBuilder.append(captionText.getText().toString());
					}
				}
				break;
				
			case OpenEvent: 
			{
				// Event rows use the "EventSocialCaption" setting, which defaults to an empty
				// message.
				linkBuilder.append(getSettings().getString("EventSocialCaption", ""));
				break;
			}
				
				// Other action types append nothing and leave the message empty.
				default:
			}
			// Backslashes and quotes in the message are escaped, so the JSON stays whole.
			linkBuilder.replace(messageStart, linkBuilder.length(), linkBuilder.substring(messageStart).replace("\\", "\\\\").replace("\"", "\\\""));
			// Backslashes are doubled before quotes are escaped, so a message a"b becomes a\"b and
			// not a\\"b; this line closes the message and adds five empty custom fields and the
			// closing brace.
			linkBuilder.append("\",\"custom1\":\"\",\"custom2\":\"\",\"custom3\":\"\",\"custom4\":\"\",\"custom5\":\"\"}");
			
			if(cellListeners.size() > 0){
				for(int i = 0; i < cellListeners.size(); i++){
					cellListeners.get(i).onDispatch(linkBuilder.toString());
				}
			}
		}
	}

	/**
	 * onExpand and onCollapse get the value last given to setGroupPosition, and onDispatch gets
	 * the URI strings built in handlePushState.
	 */
	public static interface TimelineCellListener{
		public void onExpand(int groupPosition);
		public void onCollapse(int groupPosition);
		public void onDispatch(String dispatchUri);
	}

	/**
	 * Set once in the constructor and used for every timeline segment and the point, and restored
	 * when a row stops being first on the timeline.
	 */
	protected int timelineLineColor;

	protected List<TimelineCellListener> cellListeners;

}
