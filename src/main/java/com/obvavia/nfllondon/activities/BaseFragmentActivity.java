package com.obvavia.nfllondon.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.app.ActionBarWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StorageUtils;

import java.io.File;

/**
 * Base of the app's screens: the current event's settings, the skin paths and the action bar set up
 * from the subclass hooks. Subclasses use two names for some members; each pair is one thing.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

	/** The action bar with the title colour the skin asks for. */
	public static class TitleColorActionBar extends ActionBarWrapper {
		public TitleColorActionBar(Activity activity) {
			super(activity);
		}

		public void setTitleTextColor(int color) {
			SpannableString title = new SpannableString(getTitle() == null ? "" : getTitle());
			title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			setTitle(title);
		}
	}

	private String screenName;
	private View layoutRoot;
	private TitleColorActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent(screenName, null, false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(isBackButtonEnabled());
		getSupportActionBar().setDisplayShowTitleEnabled(isTitleEnabled());
	}

	@Override
	public TitleColorActionBar getSupportActionBar() {
		if (actionBar == null) {
			actionBar = new TitleColorActionBar(this);
		}
		return actionBar;
	}

	/** The analytics name of the screen; stored before onCreate. */
	public void setScreenName(String name) {
		screenName = name;
	}

	public void setTitleText(String name) {
		setScreenName(name);
	}

	protected boolean showsHomeUp() {
		return true;
	}

	protected boolean isBackButtonEnabled() {
		return showsHomeUp();
	}

	protected boolean isTitleEnabled() {
		return true;
	}

	/** Whether the screen shows its options menu. */
	protected boolean showsMenu() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return showsMenu();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && isBackButtonEnabled()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public AppSettings getSettings() {
		return AppSettings.getInstance(this);
	}

	/** "<package>.activities.%1$s": an activity's class name from its simple name. */
	public String getClassNameFormat() {
		return getPackageName() + ".activities.%1$s";
	}

	/** A file of the current skin: "<skins>/<skin>/%1$s". */
	public String getImagePathFormat() {
		return StorageUtils.getDirectory(this, "skins", false, true).getPath() + File.separator
				+ AppSettings.getSkinName(this) + File.separator + "%1$s";
	}

	public String getImageBasePath() {
		return getImagePathFormat();
	}

	/** The content provider's base URI. */
	public String getDocUri() {
		return "content://" + getPackageName();
	}

	/** The package the controllers take their resources from. */
	public String getControllerResources() {
		return getPackageName();
	}

	public void setLayoutRoot(View root) {
		layoutRoot = root;
	}

	public View getLayoutRoot() {
		return layoutRoot;
	}

	public void setRootLayout(View root) {
		setLayoutRoot(root);
	}

	public View getRootView() {
		return getLayoutRoot();
	}
}
