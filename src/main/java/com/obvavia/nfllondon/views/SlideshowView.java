/*
 * Builds a vertical view with a caption above a horizontally scrolling row of slide images for one
 * slideshow id, and loads its contents without blocking the UI. The constructor lays out the
 * views, sets a click handler and starts LoadTask. The task queries the content provider for the
 * slideshow's GroupID and Name on a background thread. Back on the main thread it sets groupId and
 * either reads the cached feed.json through LocalFeedLoadTask or downloads it through
 * FeedDownloadTask. Both tasks report to the task's onResult or onError, which hand the slide URLs
 * to show.
 */
package com.obvavia.nfllondon.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.listeners.TaskListener;
import com.obvavia.nfllondon.dispatch.Dispatcher;
import com.obvavia.nfllondon.dispatch.UriParams;
import com.obvavia.nfllondon.fragments.BaseFragment;
import com.obvavia.nfllondon.tasks.FeedDownloadTask;
import com.obvavia.nfllondon.tasks.LocalFeedLoadTask;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The item's slideshow in a strip: the slides of its feed (a Feedinator feed, read from the
 * event's feed folder or else downloaded from the cloud folder, which caches it there). A tap opens
 * the slideshow.
 */
public class SlideshowView extends LinearLayout {

	private final AppSettings settings;
	private final BaseFragment.ImageFetcher imageFetcher;
	private final long slideshowId;
	private final TextView caption;
	private final LinearLayout slides;
	/**
	 * Set on the main thread by LoadTask.onPostExecute. It stays null until then, or when no row
	 * matches, and while it is null a tap dispatches nothing.
	 */
	private String groupId;

	public SlideshowView(Context context, AppSettings settings, BaseFragment.ImageFetcher imageFetcher, long slideshowId) {
		super(context);
		setOrientation(VERTICAL);
		this.settings = settings;
		this.imageFetcher = imageFetcher;
		this.slideshowId = slideshowId;

		caption = new TextView(context);
		caption.setTextColor(ColorUtils.parseColor(settings.getString("DetailTextColor", "FF40FF00")));
		addView(caption);
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		slides = new LinearLayout(context);
		scroller.addView(slides);
		addView(scroller);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupId != null) {
					UriParams params = new UriParams();
					// The slideshow id and group become the action's parameters, and the caption's
					// current text is passed as the title.
					params.putString("id", String.valueOf(SlideshowView.this.slideshowId));
					params.putString("feedgroupid", groupId);
					Dispatcher.dispatchAction((Activity) getContext(), getContext(), SlideshowView.this.settings, null, caption.getText().toString(),
							ActionType.Slideshow, params);
				}
			}
		});

		// Started from the constructor, so loading begins as soon as the view is built; show later
		// fills slides from the main thread.
		new LoadTask().execute();
	}

	private void show(String name, List<String> images) {
		// An empty list switches the caption to the detail_no_slides message formatted with the
		// name; otherwise the name itself is shown.
		caption.setText(images.isEmpty() ? getResources().getString(R.string.detail_no_slides, name) : name);
		// Each slide is 120 dp tall, and its width follows the image because of adjustViewBounds.
		// Its right padding of height / 20 spaces the slides: at a 2x density height is 240 px and
		// the gap 12 px.
		int height = DisplayUtils.dpToPx(120, getContext());
		for (String image : images) {
			ImageView slide = new ImageView(getContext());
			slide.setAdjustViewBounds(true);
			slide.setPadding(0, 0, height / 20, 0);
			slides.addView(slide, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
			// The fetcher fills each slide in URL order, and the slide is already attached to the
			// row.
			imageFetcher.loadImage(image, slide);
		}
	}

	/** Reads the slideshow's row, then its feed: the cached copy, or else a download that caches it. */
	private class LoadTask extends AsyncTask<Void, Void, Void> implements TaskListener {
		/**
		 * Empty rather than null, so show can always use it even when no row is found.
		 */
		private String name = "";
		private String group;
		private File feed;

		@Override
		protected Void doInBackground(Void... params) {
			Context context = getContext();
			Uri uri = Uri.parse(context.getString(R.string.detail_feedinator_uri, context.getPackageName()));
			Cursor cursor = context.getContentResolver().query(uri, new String[] { "GroupID", "Name" }, "_id = ?",
					new String[] { String.valueOf(slideshowId) }, null);
			try {
				// Only the first matching row is read. With no row, group stays null and
				// onPostExecute shows the empty state.
				if (cursor != null && cursor.moveToFirst()) {
					group = cursor.getString(0);
					name = cursor.getString(1);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			// Publishing the group here enables taps, even if the feed later fails to load.
			groupId = group;
			if (group == null) {
				show(name, new ArrayList<String>());
				return;
			}
			// Group 1 and slideshow 1 give "Feedinator/1/1/". The same relative path names the
			// local folder and, after CloudDirectory plus "Feeds/", the download URL.
			String feedPath = "Feedinator/" + group + "/" + slideshowId + "/";
			int clientEventId = settings.getInt("ClientEventID", 0);
			feed = new File(StorageUtils.getEventDirectory(getContext(), clientEventId, "feeds", feedPath, true, true), "feed.json");
			if (feed.exists()) {
				// Whichever task runs reports back to this listener through onResult or onError.
				new LocalFeedLoadTask(this).execute(feed, 1L);
			} else {
				new FeedDownloadTask(this).execute(settings.getString("CloudDirectory", "") + "Feeds/" + feedPath + "feed.json", 2L, "",
						clientEventId);
			}
		}

		@Override
		public <T> void onResult(T result) {
			List<String> images = new ArrayList<String>();
			try {
				// Expects a JSON object whose Items array holds objects with an ImageURL; each URL
				// becomes one slide, in order.
				JSONArray items = new JSONObject(((TaskListener.TaskResult) result).data).getJSONArray("Items");
				for (int i = 0; i < items.length(); i++) {
					images.add(items.getJSONObject(i).getString("ImageURL"));
				}
			} catch (JSONException e) {
				// A feed that does not parse has its cached file deleted, so the next load
				// downloads it again. Slides read before the error are still shown.
				feed.delete();
			}
			show(name, images);
		}

		@Override
		public <T> void onError(T reason) {
			// On any task failure the view shows the name formatted into the no-slides message.
			show(name, new ArrayList<String>());
		}
	}
}
