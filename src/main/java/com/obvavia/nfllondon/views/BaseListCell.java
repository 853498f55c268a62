/*
 * Builds one list row. The constructor inflates a layout chosen from the settings for the data
 * type and index, then initViews runs bindViews, which creates a ListCellContentView, adds it to
 * list_item_content and copies its image and row views into fields. bindViews also creates the
 * gutter's two TextViews through initGutter, and resetGutter removes them again. populateCursor
 * fills rows 1 and 2 and the dispatch URI from a cursor's Title, Content and URI columns. The
 * action, link and JSON fields are plain holders with getters, and many public methods simply
 * forward to another one.
 */
package com.obvavia.nfllondon.views;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.fragments.BaseFragment;
import com.obvavia.nfllondon.types.CellFormat;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.TapAction;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;

import java.io.File;

/**
 * A list cell: the layout of the data type's cell format ("<prefix>CellFormat") inflated into
 * itself, a ListCellContentView with the row's image and text rows in its list_item_content, and a
 * gutter (list_item_gutter) with two text lines above the layout's own. Older cells use the first
 * name of each pair, newer ones the second; each pair is one thing.
 */
public class BaseListCell extends FrameLayout {

	private final AppSettings settings;
	private final String skinPath;
	protected ListCellContentView cellContentView;
	protected ListCellContentView contentView;
	protected TextView row1TextView;
	protected TextView captionText;
	protected TextView row2TextView;
	protected TextView messageText;
	protected TextView row3TextView;
	protected ImageView imageView;
	protected View gutterView;
	protected TextView gutterLine1;
	protected TextView gutterLine2;
	/**
	 * Tap metadata starts non-null, as an empty string or NoActionType, until a setter replaces
	 * it.
	 */
	private String dispatchUri = "";
	private TapAction actionType = TapAction.NoActionType;
	private String link = "";
	private String jsonObject = "";

	public BaseListCell(Context context, AppSettings settings, String skinPath, DataType type, int index) {
		super(context);
		this.settings = settings;
		this.skinPath = skinPath;
		// attachToRoot is true, so the inflated views become children of this FrameLayout and the
		// findViewById calls for list_item_content and list_item_gutter can reach them.
		LayoutInflater.from(context).inflate(CellFormat.layoutResource(CellFormat.readFromSettings(settings, type, index)),
				this, true);
		// Must run after the inflate, because bindViews looks up list_item_content, which exists
		// only once the layout is in place.
		initViews();
	}

	public void populateCursor(Cursor cursor) {
		// getColumnIndexOrThrow throws IllegalArgumentException when Title, Content or URI is
		// missing, and a null column value passes through as null text or a null dispatch URI.
		setRow1Info(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
		setRow2Info(cursor.getString(cursor.getColumnIndexOrThrow("Content")));
		setDispatchUri(cursor.getString(cursor.getColumnIndexOrThrow("URI")));
	}

	public void populateFromCursor(Cursor cursor) {
		populateCursor(cursor);
	}

	protected void bindViews() {
		cellContentView = new ListCellContentView(getContext());
		contentView = cellContentView;
		((ViewGroup) findViewById(R.id.list_item_content)).addView(cellContentView);
		row1TextView = cellContentView.row1TextView;
		captionText = row1TextView;
		row2TextView = cellContentView.row2TextView;
		messageText = row2TextView;
		row3TextView = cellContentView.row3TextView;
		// Row 3 starts hidden and stays so until setRow3Visibility changes it.
		row3TextView.setVisibility(View.GONE);
		imageView = cellContentView.imageView;
		// The gutter is set up at bind time, so the gutter text setters work right after
		// construction.
		initGutterLine();
	}

	protected void initViews() {
		bindViews();
	}

	public void initGutter() {
		// The guard makes repeat calls do nothing; once resetGutter has nulled gutterView, the
		// next call creates two fresh TextViews.
		if (gutterView == null) {
			// The casts require list_item_gutter to be a LinearLayout, and inserting at indexes 0
			// and 1 puts the two lines before any children it already has.
			gutterView = findViewById(R.id.list_item_gutter);
			gutterLine1 = new TextView(getContext());
			gutterLine2 = new TextView(getContext());
			((LinearLayout) gutterView).addView(gutterLine1, 0);
			((LinearLayout) gutterView).addView(gutterLine2, 1);
		}
	}

	public void initGutterLine() {
		initGutter();
	}

	public void resetGutter() {
		// The text is cleared before the lines are detached; gutterLine1 and gutterLine2 keep
		// their references, so isGutterShown turns false only because gutterView is nulled.
		clearGutter();
		((LinearLayout) gutterView).removeView(gutterLine1);
		((LinearLayout) gutterView).removeView(gutterLine2);
		gutterView = null;
	}

	public void releaseGutterLine() {
		resetGutter();
	}

	public boolean isGutterShown() {
		return gutterView != null;
	}

	public boolean hasGutterLine() {
		return isGutterShown();
	}

	/**
	 * Writes only the first gutter line; the second keeps whatever text it had.
	 */
	public void setGutterInfo(String value) {
		gutterLine1.setText(value);
	}

	public void setRowInfo(String line1, String line2) {
		gutterLine1.setText(line1);
		gutterLine2.setText(line2);
	}

	public void setRowsInfo(String line1, String line2) {
		setRowInfo(line1, line2);
	}

	public void clearGutter() {
		gutterLine1.setText("");
		gutterLine2.setText("");
	}

	public void clearGutterText() {
		clearGutter();
	}

	public void setRow1Info(String text) {
		row1TextView.setText(text);
	}

	public void setRow2Info(String text) {
		row2TextView.setText(text);
	}

	public void setRow3Info(String text) {
		row3TextView.setText(text);
	}

	public void setRow3Visibility(int visibility) {
		row3TextView.setVisibility(visibility);
	}

	public void setDispatchUri(String uri) {
		dispatchUri = uri;
	}

	public String getDispatchUri() {
		return dispatchUri;
	}

	public void setActionType(TapAction action) {
		actionType = action;
	}

	public TapAction getActionType() {
		return actionType;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setJsonObject(String json) {
		jsonObject = json;
	}

	public String getJsonObject() {
		return jsonObject;
	}

	/** Shows the image at a URL or a file path, loaded off the UI thread. */
	public void setImage(String source) {
		// Drops any earlier drawable and makes the view visible, since ListCellContentView creates
		// its image view as GONE.
		imageView.setImageDrawable(null);
		imageView.setVisibility(View.VISIBLE);
		new BaseFragment.ImageFetcher().loadImage(source, imageView);
	}

	/** The folder the event's images are kept in, ending with a separator. */
	public String getImageDirectory() {
		// The trailing separator lets a caller append a file name directly to the returned path.
		return StorageUtils.getDirectory(getContext(), "images", false, true).getPath() + File.separator;
	}

	public AppSettings getSettings() {
		return settings;
	}

	/** A file of the skin: a format with one slot for the file name. */
	public String getSkinPath() {
		return skinPath;
	}
}
