/*
 * Shows a swipeable pager of images whose URLs come from a JSON feed keyed by the FishID setting.
 * When the device is online, LoadImageListTask fetches the feed in the background, caches the raw
 * JSON under QRCode_json, and fills the pager from onPostExecute. When it is offline, onCreate
 * parses the cached JSON on the main thread and calls showImageUrls. Both paths put the URLs into
 * a one-column MatrixCursor that ImagePagerAdapter turns into ImageFragments. imageUrls is shared
 * state: invalidateOptionsMenu re-runs onCreateOptionsMenu, which adds up/down buttons only when
 * more than one URL is known, and a hint popup is shown at most once per install through a
 * settings flag.
 */
package com.obvavia.nfllondon.activities;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvavia.nfllondon.EventApplication;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.adapters.CursorPagerAdapter;
import com.obvavia.nfllondon.fragments.ImageFragment;
import com.obvavia.nfllondon.network.JsonHttpClient;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StringUtils;
import com.obvavia.nfllondon.types.FeatureFlags;
import com.obvavia.nfllondon.views.GenericImageViewButton;
import com.obvavia.nfllondon.views.HintView;

import org.json.JSONArray;
import org.json.JSONException;

public class QRCodeSliderActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ViewPager pager;
	private ImagePagerAdapter pagerAdapter;
	private Resources resources;
	/**
	 * Set by whichever path parsed the feed; onCreateOptionsMenu and showImageUrls read it.
	 */
	private String[] imageUrls;
	private GenericImageViewButton upButton;
	private GenericImageViewButton downButton;
	private TextView emptyText;
	private HintView hintView;
	private PopupWindow hintPopup;
	/**
	 * Settings keys: hintKey stores the hint text, and hintShownKey stores 0 until the hint has
	 * been handled, then 1.
	 */
	private String hintShownKey;
	private String hintKey;
	/**
	 * hintPopup is assigned in showHintPopup before this listener is attached, so it is set by the
	 * time the listener can fire.
	 */
	View.OnClickListener dismissListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hintPopup.dismiss();

		}
	};

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.card_slider_activity);

		resources = getResources();

		View root = findViewById(R.id.layout_root);
		setRootLayout(root);
		emptyText = (TextView) root.findViewById(R.id.page_empty_text);
		// The empty text stays visible until a parse yields at least one entry.
		emptyText.setTextAppearance(this, R.style.feeds_empty_text);
		emptyText.setTextColor(ColorUtils.parseColor("#ff000000"));
		emptyText.setText(getSettings().getString(
				"NoPassesText",
				"We experienced an error. Check your connection and try again later."));

		Bundle extras = getIntent().getExtras();

		// The connection state at creation decides whether to fetch in the background or read the
		// cache synchronously.
		if (DisplayUtils.isOnline(this)) {
			new LoadImageListTask().execute();
		} else {
			DisplayUtils.showNoConnection(QRCodeSliderActivity.this);
			String json = getSettings().getString("QRCode_json", "");

			if (!StringUtils.isEmpty(json)) {
				try {
					JSONArray imageEntries = new JSONArray(json);

					String[] items;

					// Example: an ImageList value of ["img\/a.png"] becomes img/a.png after the
					// replacements below.
					items = new String[imageEntries.length()];

					for (int currentItem = 0, length = imageEntries.length(); currentItem < length; currentItem++) {
						// ImageList holds an encoded array; strip its syntax to get the URL.
						items[currentItem] = imageEntries.getJSONObject(currentItem)
								.getString("ImageList").replace("\"", "")
								.replace("[", "").replace("]", "")
								.replace("\\/", "/");
					}

					// On the main thread runOnUiThread runs the action immediately.
					if (imageEntries.length() > 0)
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								emptyText.setVisibility(View.GONE);

							}
						});
					// Assigned before showImageUrls, because that method builds its rows from this
					// field.
					this.imageUrls = items;
					showImageUrls(items);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}

		root.setBackgroundDrawable(new ColorDrawable(ColorUtils
				.parseColor("#ffffffff")));

		getSupportActionBar().setBackgroundDrawable(
				new BitmapDrawable(resources, String.format(
						getImageBasePath(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The page title comes from the launching intent's extras and is used only while the
		// HideTitles flag is off.
		if (!AppSettings.isEnabled(FeatureFlags.HideTitles)) {
			getSupportActionBar()
					.setTitle(extras.getString("com.seedlabs.pagetitle"));
			getSupportActionBar().setTitleTextColor(
					ColorUtils.parseColor(getSettings().getString(
							"TitleColor", "FF40FF00")));
		} else
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		hintKey = "HintQRCode";
		hintShownKey = "HintQRCodeShown";
		// Posting defers the popup until the root view is attached. The flag is set to 1 even when
		// no hint text exists, so this check passes only once.
		if (getSettings().getInt(hintShownKey, 0) == 0) {
			findViewById(R.id.layout_root).post(new Runnable() {

				@Override
				public void run() {
					if (!StringUtils.isEmpty(getSettings().getString(hintKey,
							""))) {
						showHintPopup();
					}
					AppSettings.PreferenceEditor editor = getSettings().edit();

					editor.putInt(hintShownKey, 1);
					editor.commit();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// With zero or one image there is nowhere to navigate, so no buttons are added; loading
		// later calls invalidateOptionsMenu to re-evaluate this.
		if (imageUrls != null && imageUrls.length > 1) {

			addNavigationButtons(menu);
		}
		super.onCreateOptionsMenu(menu);
		return true;
	}

	private void addNavigationButtons(Menu menu) {
		DisplayMetrics displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		LinearLayout buttons = (LinearLayout) getLayoutInflater().inflate(
				R.layout.card_slider_up_down, null);

		upButton = (GenericImageViewButton) buttons
				.findViewById(R.id.card_slider_up_button);
		downButton = (GenericImageViewButton) buttons
				.findViewById(R.id.card_slider_down_button);

		BitmapDrawable upDrawable = new BitmapDrawable(getResources(),
				String.format(getImageBasePath(), "button_title_up.png"));

		upDrawable.setTargetDensity(displayMetrics);
		upButton.setImageDrawable(upDrawable);
		// The pager starts on page 0, so "up" begins disabled; with more than one image a next
		// page exists, so "down" starts enabled.
		upButton.setDisabledState(true);

		BitmapDrawable downDrawable = new BitmapDrawable(getResources(),
				String.format(getImageBasePath(), "button_title_down.png"));

		downDrawable.setTargetDensity(displayMetrics);
		downButton.setImageDrawable(downDrawable);

		downButton.setOnClickListener(this);
		upButton.setOnClickListener(this);

		menu.add(0, R.id.card_slider_menu_layout, 0, "").setActionView(buttons)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.card_slider_up_button:
			// ViewPager clamps the requested index to the valid page range, so stepping past
			// either end has no effect.
			pager.setCurrentItem((pager.getCurrentItem()) - 1);
			break;
		case R.id.card_slider_down_button:
			pager.setCurrentItem((pager.getCurrentItem()) + 1);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}

	@Override
	protected boolean isTitleEnabled() {
		return true;
	}

	public void showHintPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.hint_popup,
				(ViewGroup) getRootView(), false);
		DisplayMetrics displayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Leaves 10 pixels of margin; for example, a 1080-pixel-wide display gives a 1070-pixel
		// popup.
		int width = displayMetrics.widthPixels - 10;

		hintView = (HintView) layout.findViewById(R.id.hint_view);
		hintView.setContent(getSettings().getString(hintKey, ""));
		hintView.setListener(dismissListener);
		hintPopup = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		// A background is set so that the focusable popup can be closed by touching outside it or
		// pressing back.
		hintPopup.setBackgroundDrawable(new BitmapDrawable());
		hintPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		hintPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Used by the offline path in onCreate; it builds its rows from the imageUrls field, not from
	 * the argument.
	 */
	public void showImageUrls(String[] imageUrls) {

		if (imageUrls == null || imageUrls.length < 1) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					emptyText.setVisibility(View.VISIBLE);

				}
			});
		}
		// One column named "image"; ImagePagerAdapter.createFragment reads it by that name.
		MatrixCursor cursor = new MatrixCursor(new String[] { "image" });

		for (int currentImage = 0; currentImage < this.imageUrls.length; currentImage++) {
			cursor.addRow(new Object[] { this.imageUrls[currentImage] });
		}

		// Positions the cursor on its first row; on an empty cursor this returns false and the
		// pager gets no pages.
		cursor.moveToFirst();

		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
				cursor);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int newPagePosition) {

				// Example: with 3 images maxPage is 2, so page 0 disables "up", page 2 disables
				// "down", and page 1 enables both.
				int maxPage = pager.getAdapter().getCount() - 1;
				if (newPagePosition == 0) {
					upButton.setDisabledState(true);
				} else {
					upButton.setDisabledState(false);
					upButton.setOnClickListener(QRCodeSliderActivity.this);
				}
				if (newPagePosition == maxPage) {
					downButton.setDisabledState(true);
				} else {
					downButton.setOnClickListener(QRCodeSliderActivity.this);
					downButton.setDisabledState(false);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Rebuilds the action bar so onCreateOptionsMenu can add navigation now that imageUrls is
		// populated.
		invalidateOptionsMenu();
	}

	/**
	 * doInBackground fetches and parses the feed off the main thread, and onPostExecute builds the
	 * pager on it.
	 */
	class LoadImageListTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return fetchImageUrls(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			displayImages(result);

		}

		protected String[] fetchImageUrls(Void... params) {
			AppSettings settings = AppSettings.getInstance(EventApplication
					.getInstance());
			String json = "";
			// The FishID setting is appended directly to this base URL to form the request.
			String url = settings.getString("QRCodeFeedURL",
					"https://feeds.example/module/feed/qrcode?fid=");

			if (DisplayUtils.isOnline(QRCodeSliderActivity.this)) {
				JsonHttpClient client = new JsonHttpClient();
				String fishId = getSettings().getString("FishID", "");
				// The body is read from the "RESPONSE" entry of the client's result and trimmed.
				json = client.get(url.concat(fishId), null, null,
						null).getString("RESPONSE").trim();
				// An empty response keeps the existing cache instead of overwriting it with
				// nothing. The chosen JSON is written back to the cache once it parses.
				if(StringUtils.isEmpty(json)&&!StringUtils.isEmpty(settings.getString("QRCode_json", ""))){
					json=settings.getString("QRCode_json", "");
				}
			} else {
				// The connection can drop between onCreate and this check; in that case the cached
				// copy is used.
				json = settings.getString("QRCode_json", "");
			}
			String[] items;
			if (!StringUtils.isEmpty(json)) {

				try {
					JSONArray imageEntries = new JSONArray(json);

					items = new String[imageEntries.length()];

					for (int currentItem = 0, length = imageEntries.length(); currentItem < length; currentItem++) {
						// ImageList holds an encoded array; strip its syntax to get the URL.
						items[currentItem] = imageEntries.getJSONObject(currentItem)
								.getString("ImageList").replace("\"", "")
								.replace("[", "").replace("]", "")
								.replace("\\/", "/");
					}

					// The view change is posted to the main thread because this method runs in the
					// background.
					if (imageEntries.length() > 0)
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								emptyText.setVisibility(View.GONE);

							}
						});
					settings.edit().putString("QRCode_json", json).commit();
					// Set before returning so that onCreateOptionsMenu, called after displayImages
					// invalidates the menu, sees the count.
					QRCodeSliderActivity.this.imageUrls = items;
					return items;
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
			// An empty array, returned when there is no JSON or it failed to parse, makes
			// displayImages show the empty text and an empty pager.
			return new String[0];
		}

		/**
		 * Runs on the main thread from onPostExecute; unlike showImageUrls it reads its argument
		 * and accepts null.
		 */
		protected void displayImages(String[] imageUrls) {

			if (imageUrls == null || imageUrls.length < 1) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						emptyText.setVisibility(View.VISIBLE);

					}
				});
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "image" });

			if (imageUrls != null) {
				for (int currentImage = 0; currentImage < imageUrls.length; currentImage++) {
					cursor.addRow(new Object[] { imageUrls[currentImage] });
				}
			}

			cursor.moveToFirst();

			pager = (ViewPager) findViewById(R.id.pager);
			pagerAdapter = new ImagePagerAdapter(getSupportFragmentManager(),
					cursor);
			pager.setAdapter(pagerAdapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int newPagePosition) {

					int maxPage = pager.getAdapter().getCount() - 1;
					if (newPagePosition == 0) {
						upButton.setDisabledState(true);
					} else {
						upButton.setDisabledState(false);
						upButton.setOnClickListener(QRCodeSliderActivity.this);
					}
					if (newPagePosition == maxPage) {
						downButton.setDisabledState(true);
					} else {
						downButton.setOnClickListener(QRCodeSliderActivity.this);
						downButton.setDisabledState(false);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			invalidateOptionsMenu();
		}

		@Override
		protected void onCancelled() {
			// A cancelled load leaves no images, so the empty message is shown.
			emptyText.setVisibility(View.VISIBLE);
			super.onCancelled();
		}

	}

	/**
	 * Creates one ImageFragment per cursor row, passing the URL from the "image" column.
	 */
	private class ImagePagerAdapter extends CursorPagerAdapter {
		public ImagePagerAdapter(FragmentManager fm, Cursor cursor) {
			super(fm, cursor);
		}

		@Override
		public Fragment createFragment(Cursor cursor) {
			return ImageFragment.newInstance(cursor.getString(cursor
					.getColumnIndex("image")));
		}

		@Override
		public int getCount() {
			return super.getCount();
		}
	}

}
