/*
 * Routes one navigation action to its screen. The constructor stores the context, settings and
 * fragment manager, then switches on the ActionType and calls one handler. That handler reads its
 * parameters from the UriParams bag and either starts an activity, shows a popup, or begins a skin
 * download. Most handlers build explicit intents whose class name is the package name plus
 * ".activities." plus a simple name. When a required parameter is missing, a handler logs and
 * returns early, and the constructor ignores every return value. Skins flow through downloadSkin,
 * the inner DownloadSkinTask and applySkin, which saves the choice and opens SubMainActivity. All
 * work happens during construction, so creating an instance is the act of dispatching.
 */
package com.obvavia.nfllondon.dispatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obvavia.nfllondon.EventApplication;
import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.controllers.WeatherPopupController;
import com.obvavia.nfllondon.fragments.dialogs.AlertDialogFragment;
import com.obvavia.nfllondon.fragments.dialogs.ProgressDialogFragment;
import com.obvavia.nfllondon.models.DefaultInstances;
import com.obvavia.nfllondon.tasks.BaseAsyncTask;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.SlideshowLauncher;
import com.obvavia.nfllondon.utils.StorageUtils;
import com.obvavia.nfllondon.utils.StringUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TimeZone;

import org.json.JSONException;

public class ActivityDispatcher {
	/**
	 * Kept because DownloadSkinTask shows its progress and error dialogs after the constructor has
	 * returned, so it needs this manager from the enclosing instance.
	 */
	private FragmentManager fManager;

	/**
	 * Holds the Activity passed to the constructor. openContactCapture and openTermsOfUse cast it
	 * back to Activity, which only works because the constructor is always given an Activity.
	 */
	private Context context;

	/**
	 * The settings passed in by the caller, read through getPreferences. applySkin and resetToMain
	 * instead fetch AppSettings.getInstance for the context.
	 */
	private AppSettings preferences;

	/**
	 * Runs the skin download as a BaseAsyncTask. It shows a non-cancelable progress dialog first
	 * and forwards progress values to it. When the task finishes, it either applies the skin or
	 * shows an error alert. It is an inner class so it can reach fManager and applySkin of the
	 * dispatcher that created it.
	 */
	class DownloadSkinTask extends BaseAsyncTask
	{
		private ProgressDialogFragment progressDialog;

		/**
		 * The skin id handed to applySkin when the task reports success.
		 */
		private String skinName;

		public DownloadSkinTask(final String skinName)
		{
			this.skinName = skinName;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialog = ProgressDialogFragment.newInstance("Downloading...", false);
			progressDialog.show(fManager, "dialog");
			// With cancel disabled, the user cannot dismiss the dialog, so only onDownloadComplete
			// removes it.
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onProgressUpdate(final Object... progress)
		{
			// The cast only succeeds if the task publishes progress as an actual Integer array. An
			// Object array holding Integers would throw ClassCastException here.
			updateProgress((Integer[]) progress);
		}

		protected void updateProgress(final Integer... progress)
		{
			// getDialog returns null when the fragment has no live dialog, and in that case the
			// update is simply dropped.
			final ProgressDialog dialog = (ProgressDialog) progressDialog.getDialog();
			if (dialog == null)
			{
				return;
			}

			final int progressValue = progress[0].intValue();
			// -1 is a sentinel that turns the bar into an indeterminate "Copying files..." state.
			// Any other value is set directly, so 40 moves the bar to 40.
			if (progressValue == -1)
			{
				dialog.setMessage("Copying files...");
				dialog.setIndeterminate(true);
			} else
			{
				dialog.setProgress(progress[0]);
			}
		}

		@Override
		protected void onPostExecute(final Object result)
		{
			// The task result must be a non-null Boolean, because it is unboxed in
			// onDownloadComplete.
			onDownloadComplete((Boolean) result);
		}

		protected void onDownloadComplete(final Boolean result)
		{
			// The progress dialog is dismissed first so it does not stay on top of the next screen
			// or the error alert.
			progressDialog.dismiss();
			if (result.booleanValue())
			{
				applySkin(skinName);
			} else
			{
				AlertDialogFragment.newInstance("An error occured while trying to download the app.  Please try again later.", "OK").show(ActivityDispatcher.this.fManager, "dialog");
			}
		}
	}

	/**
	 * The first three fields are assigned before the switch because several handlers use
	 * getContext, getPreferences or fManager instead of their own parameters. Exactly one handler
	 * runs for each ActionType, and any type not listed falls to default and does nothing. The
	 * parameter is typed Activity because openHome, openSocialLogin, openContactCapture and
	 * openTermsOfUse need an Activity.
	 */
	public ActivityDispatcher(Activity context, AppSettings appPreferences, String title, ActionType actionType, UriParams propertyBag, FragmentManager fragmentManager, boolean isChildApp, int menuItemId)
	{
		this.context = context;
		this.preferences = appPreferences;
		this.fManager = fragmentManager;

		switch (actionType)
		{
		// MothershipChildApp downloads or applies a skin rather than opening a list.
		case MothershipChildApp:
			downloadSkin(context, fragmentManager, propertyBag);
			break;
		case MothershipChildEventList:
			openChildApp(context, propertyBag);
			break;
		case MothershipHome:
			openHome(context);
			break;
		case EventInfoList:
			openEventInfo(context, title);
			break;
		case EventInfoDetail:
			openEventInfoById(context, title, propertyBag);
			break;
		case FeaturedContentList:
			openFeaturedContent(context, appPreferences, title, propertyBag, isChildApp, menuItemId);
			break;
		case Timeline:
			openTimeline(context, title, propertyBag, isChildApp, menuItemId);
			break;
		case OpenStoryView:
			openStoryDetail(context, propertyBag);
			break;
		case Settings:
			openSettings(context);
			break;
		case Map:
			openMap(context, appPreferences, propertyBag);
			break;
		case PlayVideo:
			openVideo(context, appPreferences, propertyBag);
			break;
		case OpenURL:
			openUrlWithFishId(context, appPreferences, propertyBag);
			break;
		case Directions:
			openDirections(context, appPreferences, propertyBag);
			break;
		case Trivia:
			showTriviaNotImplemented(context, appPreferences, propertyBag);
			break;
		case ScavengerHunt:
			openScavengerIntro(context, title);
			break;
		case PhotoEditor:
			openPhotoEditor(context, appPreferences, title, propertyBag);
			break;
		case Slideshow:
			openSlideshow(context, title, propertyBag, fragmentManager);
			break;
		case SlackerRadio:
			openSlackerRadio(context, appPreferences, propertyBag);
			break;
		case Weather:
			showWeather(context, appPreferences, fragmentManager);
			break;
		case ShowLighter:
			openLighter(context);
			break;
		case ChangeInstance:
			openInstanceSelector(context, false, fragmentManager);
			break;
		case Trailer:
			openRawMediaPlayer(context);
			break;
		case Feed:
			openFeedinatorFeed(context, title, propertyBag, isChildApp, menuItemId);
			break;
		case FeedGroup:
			openFeedinatorFeedGroup(context, title, propertyBag, isChildApp, menuItemId);
			break;
		case SubMenu:
			openSubMenu(context, appPreferences, propertyBag, fragmentManager);
			break;
		case Custom:
			openQRCodeSlider(context, title, appPreferences, propertyBag);
			break;
		case CachedHTML:
			openHtmlPage(context, title, propertyBag);
			break;
		case SocialLogin:
			openSocialLogin(context, propertyBag);
			break;
		case ContactCapture:
			openContactCapture(context, propertyBag);
			break;
		case TermsOfUse:
			openTermsOfUse(context, propertyBag);
			break;
		case SendFeedback:
			openSendFeedback(context, propertyBag);
			break;
		default:
			break;
		}
	}

	/**
	 * Requires a "url" string in the bag and passes it, along with the title, to
	 * HTMLViewerActivity. NEW_TASK is added because the call may come from a non-activity context.
	 */
	private static boolean openHtmlPage(Context context, String title, UriParams propertyBag)
	{
		final String url;
		try
		{
			url = propertyBag.getString("url");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid URL found");
			return false;
		}

		final Intent i = new Intent();
		i.setClassName(context.getPackageName(), String.format(activityClassFormat(context), "HTMLViewerActivity"));
		i.putExtra("com.seedlabs.pagetitle", title);
		i.putExtra("com.seedlabs.url", url);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

		return true;
	}

	/**
	 * Starts RawMediaPlayerActivity with no extras and no NEW_TASK flag.
	 */
	private boolean openRawMediaPlayer(Context context)
	{
		final Intent i = new Intent();
		i.setClassName(getPackageName(), String.format(activityClassFormat(context), "RawMediaPlayerActivity"));
		context.startActivity(i);

		return true;
	}

	/**
	 * Uses a fixed class name instead of activityClassFormat. If the activity is absent, the
	 * exception is caught and logged and true is still returned, so the result never signals
	 * failure.
	 */
	private boolean openPhotoEditor(Context context, AppSettings preferences, String title, UriParams propertyBag)
	{
		final Intent i = new Intent();
		i.setClassName(getPackageName(), "com.obvavia.nfllondon.activities.PhotoEditActivity");
		i.putExtra("com.seedlabs.pagetitle", title);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(i);
		} catch (final ActivityNotFoundException e)
		{
			Log.e("Dispatch", "Activity not found, do you have the PhotoFlairPlugin library included in this project?");
		}

		return true;
	}

	/**
	 * "filename" is required and becomes the map extra. A missing "annotationId" is passed on as
	 * "".
	 */
	private boolean openMap(Context context, AppSettings preferences, UriParams propertyBag)
	{
		final String mapName;
		String annotationId = "";

		try
		{
			mapName = propertyBag.getString("filename");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid map name found");
			return false;
		}

		try
		{
			annotationId = propertyBag.getString("annotationId");
		} catch (final JSONException e)
		{
			// The annotation id is optional and stays "" when absent.
		}

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "MapActivity"));
		intent.putExtra("com.seedlabs.map", mapName);
		intent.putExtra("com.seedlabs.annotation", annotationId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		return true;
	}

	/**
	 * Ignores the bag and settings and passes only the title, the menu id and the child-app flag.
	 */
	private boolean openFeaturedContent(Context context, AppSettings preferences, String title, UriParams propertyBag, boolean isChildApp, int menuItemId)
	{
		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "FeaturedContentActivity"));
		intent.putExtra("com.seedlabs.pagetitle", title);
		intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		return true;
	}

	/**
	 * Each source is optional, and a failed lookup leaves its value as "". Precedence is url
	 * first, then address, then lat plus long. Because lat and long share one try block, a present
	 * "lat" with a missing "long" leaves lng empty and skips the coordinates.
	 */
	private boolean openDirections(Context context, AppSettings preferences, UriParams propertyBag)
	{
		String mapUrl = "";
		String address = "";
		String lat = "";
		String lng = "";

		try
		{
			mapUrl = propertyBag.getString("url");
		} catch (final JSONException e)
		{

		}

		try
		{
			address = propertyBag.getString("address");
		} catch (final JSONException e)
		{

		}

		try
		{
			lat = propertyBag.getString("lat");
			lng = propertyBag.getString("long");
		} catch (final JSONException e)
		{

		}

		// Only fails when nothing usable exists. For example, url "", address "", lat "51.5" and
		// long "" logs and returns false.
		if (StringUtils.isNullOrEmpty(mapUrl) && StringUtils.isNullOrEmpty(address) && (StringUtils.isNullOrEmpty(lat) || StringUtils.isNullOrEmpty(lng)))
		{
			Log.e("Dispatch", "No valid url, address, or lat//long found.");
			return false;
		} else if (!StringUtils.isNullOrEmpty(mapUrl))
		{
			// Removes the literal start-address parameter, so
			// "...?saddr=Current%20Location&daddr=X" becomes "...?daddr=X".
			mapUrl = mapUrl.replace("saddr=Current%20Location&", "");

			final Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapUrl));
			// Pins the intent to the Google Maps activity instead of letting the system choose a
			// handler.
			mapIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
			mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mapIntent);

			return true;
		} else if (!StringUtils.isNullOrEmpty(address))
		{
			// The address is URL-encoded with the platform default charset, so "10 Main St"
			// becomes "10+Main+St" in daddr.
			mapUrl = String.format("http://maps.google.com/maps?f=d&daddr=%1$s", URLEncoder.encode(address));

			final Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapUrl));
			mapIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
			context.startActivity(mapIntent);

			return true;
		} else if (!StringUtils.isNullOrEmpty(lat) && !StringUtils.isNullOrEmpty(lng))
		{
			// Coordinates are inserted as given, so lat "51.5" and long "-0.12" give
			// "daddr=51.5,-0.12". No component is set here, so the system picks the handler.
			mapUrl = String.format("http://maps.google.com/maps?daddr=%1$s,%2$s", lat, lng);

			final Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(mapUrl));
			context.startActivity(mapIntent);

			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Every literal "FISHID" in the url is replaced with the stored FishID, or with "" when none
	 * is stored. For example, a url ending "id=FISHID" with FishID "42" ends "id=42". The result
	 * is opened through DisplayUtils.openUrl.
	 */
	private static boolean openUrlWithFishId(Context context, AppSettings preferences, UriParams propertyBag)
	{
		final String url;
		try
		{
			url = propertyBag.getString("url");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid URL found");
			return false;
		}

		DisplayUtils.openUrl(context, url.replace("FISHID", preferences.getString("FishID", "")));

		return true;
	}

	private static boolean openVideo(Context context, AppSettings preferences, UriParams propertyBag)
	{
		final String url;

		try
		{
			url = propertyBag.getString("url");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid URL found");
			return false;
		}

		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!url.contains("youtube"))
		{
			intent.setDataAndType(Uri.parse(url), "video/*");
		}
		context.startActivity(intent);

		return true;
	}

	private boolean openSettings(Context context)
	{
		final Intent i = new Intent();
		i.setClassName(getPackageName(), String.format(activityClassFormat(context), "SettingsActivity"));
		i.putExtra("com.seedlabs.pagetitle", "Settings");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

		return true;
	}

	private boolean openScavengerIntro(Context context, String activityTitle)
	{
		final Intent i = new Intent();
		i.setClassName(getPackageName(), String.format(activityClassFormat(context), "ScavengerIntroActivity"));
		i.putExtra("com.seedlabs.pagetitle", activityTitle);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

		return true;
	}

	/**
	 * The station comes from the "id" parameter. If that is missing or empty, the stored SlackerId
	 * is used instead, and the station may still end up "".
	 */
	private boolean openSlackerRadio(Context context, AppSettings preferences, UriParams propertyBag)
	{
		String station = "";

		try
		{
			station = propertyBag.getString("id");
		} catch (final JSONException e)
		{
			station = preferences.getString("SlackerId", "");
		}

		if (StringUtils.isNullOrEmpty(station))
		{
			station = preferences.getString("SlackerId", "");
		}

		final Intent i = new Intent();
		// A fixed class inside this app's package. A missing activity is logged, and true is
		// returned anyway.
		i.setClassName(getPackageName(), "com.slacker.gui.SlackerRadioAndroidPlugin");
		i.putExtra("com.seedlabs.slacker.stationid", station);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(i);
		} catch (final ActivityNotFoundException e)
		{
			Log.e("Dispatch", "Activity not found, do you have the SlackerRadioPlugin library included in this project?");
		}

		return true;
	}

	/**
	 * The context and preferences parameters are unused; the popup is built from stored fields.
	 * The time zone comes from Selected_InstanceTimeZone and defaults to the device's default zone
	 * id.
	 */
	private boolean showWeather(Context context, AppSettings preferences, FragmentManager manager)
	{
		final WeatherPopupController weatherPopup = new WeatherPopupController(getContext(), getDefaultInstanceId(), getPreferences(), getSelectedInstance(), getPreferences().getString("Selected_InstanceTimeZone", TimeZone.getDefault().getID()));
		weatherPopup.show(manager, "weather_fragment");

		return true;
	}

	private boolean openLighter(Context context)
	{
		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), "com.seedlabs.lighter.lighter");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(intent);
		} catch (final ActivityNotFoundException e)
		{
			Log.e("Dispatch", "Activity not found, do you have the LighterPlugin library included in this project?");
		}

		return true;
	}

	private boolean showTriviaNotImplemented(Context context, AppSettings preferences, UriParams propertyBag)
	{
		Log.e("Dispatch", "Trivia not currently implemented.");
		return true;
	}

	/**
	 * Public entry that needs a long "id" and passes it to ChildAppListActivity.
	 */
	public boolean openChildApp(Context context, UriParams propertyBag)
	{
		final long id;
		try
		{
			id = propertyBag.getLong("id");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid child event ID");
			return false;
		}

		final Intent i = new Intent();
		i.setClassName(getPackageName(), String.format(activityClassFormat(context), "ChildAppListActivity"));
		i.putExtra("com.seedlabs.id", id);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);

		return true;
	}

	/**
	 * Delegates to resetToMain, which also finishes this activity.
	 */
	private boolean openHome(Activity context)
	{

		resetToMain(context);
		return true;
	}

	/**
	 * Builds the same "<package>.activities.%1$s" template inline that activityClassFormat
	 * returns. Only the title is forwarded.
	 */
	private boolean openQRCodeSlider(Context context, String activityTitle, AppSettings preferences,
			UriParams propertyBag)
	{

		final String packageName = context.getPackageName();
		final String activityTemplate = new StringBuilder(packageName).append(".activities.%1$s").toString();

		Intent i = new Intent();
		i.setClassName(packageName, String.format(activityTemplate, "QRCodeSliderActivity"));
		i.putExtra("com.seedlabs.pagetitle", activityTitle);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}

	/**
	 * Needs a long "id", sent under the "com.obvavia.submenuid" key. The activity is started from
	 * the stored context without NEW_TASK, and the parameters other than the bag are unused.
	 */
	private boolean openSubMenu(Context context, AppSettings preferences, UriParams propertyBag,
			FragmentManager fragmentManager)
	{
		final long id;
		try
		{
			id = propertyBag.getLong("id");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No ID");
			return false;
		}

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(activityClassFormat(getContext()), "SubMenuActivity"));
		intent.putExtra("com.obvavia.submenuid", id);
		getContext().startActivity(intent);
		return true;

	}

	/**
	 * Opens EventInfoActivity with only a title. openEventInfoById opens the same activity with an
	 * id and no title.
	 */
	private void openEventInfo(Context context, String activityTitle)
	{
		final Intent i = new Intent();
		i.setClassName(getPackageName(), String.format(activityClassFormat(context), "EventInfoActivity"));
		i.putExtra("com.seedlabs.pagetitle", activityTitle);
		context.startActivity(i);
	}

	private boolean openEventInfoById(Context context, String title, UriParams propertyBag)
	{
		final long id;
		try
		{
			id = propertyBag.getLong("id");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid ID found");
			return false;
		}

		final Intent i = new Intent();
		i.setClassName(getPackageName(), String.format(activityClassFormat(context), "EventInfoActivity"));
		i.putExtra("com.seedlabs.id", id);
		context.startActivity(i);

		return true;
	}

	/**
	 * Requires "feedgroupid". The intent is built identically to openFeedinatorFeedGroup, so the
	 * Feed and FeedGroup action types reach the same screen with the same extras.
	 */
	private boolean openFeedinatorFeed(Context context, String activityTitle, UriParams propertyBag, boolean isChildApp, int menuItemId)
	{
		final String groupId;
		try
		{
			groupId = propertyBag.getString("feedgroupid");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid feed group ID found");
			return false;
		}

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "FeedinatorActivity"));

		intent.putExtra("com.seedlabs.pagetitle", activityTitle);
		intent.putExtra("com.seedlabs.activity_layout", R.layout.feedinator_list);
		intent.putExtra("com.seedlabs.feed_type", 132);
		intent.putExtra("com.seedlabs.group_id", groupId);
		intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);

		context.startActivity(intent);
		return true;
	}

	private boolean openFeedinatorFeedGroup(Context context, String activityTitle, UriParams propertyBag, boolean isChildApp, int menuItemId)
	{
		final String groupId;
		try
		{
			groupId = propertyBag.getString("feedgroupid");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid feed group ID found");
			return false;
		}

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "FeedinatorActivity"));

		intent.putExtra("com.seedlabs.pagetitle", activityTitle);
		intent.putExtra("com.seedlabs.activity_layout", R.layout.feedinator_list);
		intent.putExtra("com.seedlabs.feed_type", 132);
		intent.putExtra("com.seedlabs.group_id", groupId);
		intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);

		context.startActivity(intent);

		return true;
	}

	/**
	 * Both "id" and "feedgroupid" are required. For example, group "7" and id "3" locate
	 * ".../Feedinator/7/3/feed.json" under the event's feeds directory, with ClientEventID
	 * defaulting to 0. The title parameter is unused, and the launcher always gets "Slide Show".
	 */
	private boolean openSlideshow(Context context, String title, UriParams propertyBag, FragmentManager fragmentManager)
	{
		final String id;
		try
		{
			id = propertyBag.getString("id");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid feed ID found");
			return false;
		}

		final String groupId;
		try
		{
			groupId = propertyBag.getString("feedgroupid");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid feedgroup ID found");
			return false;
		}

		final File basePath = StorageUtils.getEventDirectory(EventApplication.getAppContext(), getPreferences().getInt("ClientEventID", 0), "feeds", "Feedinator/" + groupId + "/" + id + "/", true, true);

		File file = new File(basePath, "feed.json");

		SlideshowLauncher.launch(context, getPreferences(), fragmentManager, 1001, -1L, "Slide Show", file.getPath());

		return true;
	}

	/**
	 * A missing or non-positive "instanceid" falls back to the default instance, so instanceid 0
	 * resolves to DefaultInstances.getDefaultInstanceId. The title must be non-null, because
	 * equals is called on it.
	 */
	protected boolean openTimeline(Context context, String title, UriParams propertyBag, boolean isChildApp, int menuItemId)
	{
		long instanceId;
		try
		{
			instanceId = propertyBag.getLong("instanceid");

			if (instanceId <= 0)
			{
				instanceId = DefaultInstances.getDefaultInstanceId(getPreferences());
			}
		} catch (final JSONException e)
		{
			instanceId = DefaultInstances.getDefaultInstanceId(getPreferences());
		}

		final Intent intent = new Intent();
		// A title equal to the stored MyPhotosMenuItemName (default "My Photos") opens
		// FishTimelineActivity. Any other title opens TimelineActivity.
		if (title.equals(getPreferences().getString("MyPhotosMenuItemName", "My Photos")))
		{
			intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "FishTimelineActivity"));
		} else
		{
			intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "TimelineActivity"));
		}
		// The title and instance extras use "com.obvavia" keys while the menu extras use
		// "com.seedlabs" keys. The receiving activity must read these exact names.
		intent.putExtra("com.obvavia.pagetitle", title);
		intent.putExtra("com.obvavia.instance_id", instanceId);

		intent.putExtra("com.seedlabs.current_menu_id", menuItemId);
		intent.putExtra("com.seedlabs.is_child_app", isChildApp);

		context.startActivity(intent);

		return true;
	}

	/**
	 * This is one of the dispatch methods.
	 * 
	 * Calling this method opens a story-like detail view.
	 */
	protected boolean openStoryDetail(final Context context, final UriParams propertyBag)
	{
		// Catching Exception covers a missing "object" key as well as a decoding failure, and both
		// return false with the same log. Decoding turns "%7B%22a%22%3A1%7D" into {"a":1} and also
		// turns '+' into a space.
		try
		{
			// The object is passed URL-encoded and decoded here before it is handed on.
			String json = propertyBag.getString("object");
			json = URLDecoder.decode(json, "UTF-8");

			final Intent intent = new Intent();
			intent.setClassName(getPackageName(), String.format(activityClassFormat(context), "StoryDetailActivity"));
			intent.putExtra("com.seedlabs.json_object", json);
			context.startActivity(intent);

			return true;
		} catch (final Exception e)
		{
			Log.e("Dispatch", "showStoryView failed because 'object' wasn't found in the propertyBag");
			return false;
		}
	}

	/**
	 * This is one of the dispatch methods.
	 * 
	 * Calling this method launch the Social Login screen Requires that the URI
	 * have a type parameter specifying the API to login with
	 */
	protected boolean openSocialLogin(final Activity context, final UriParams propertyBag)
	{
		// Needs an int "type", which is forwarded as the login API type.
		final int apiType;
		try
		{
			apiType = propertyBag.getInt("type");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No api type specified.  Dispatch is looking for a property named type in the uri.");
			return false;
		}

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), "com.obvavia.nfllondon.sociallogin.SocialLoginActivity");
		intent.putExtra("com.obvavia.nfllondon.sociallogin.apiType", apiType);

		// Request code 9 means the result comes back to onActivityResult of the passed activity.
		context.startActivityForResult(intent, 9);

		return true;
	}

	/**
	 * This is one of the dispatch methods.
	 * 
	 * Calling this method launch the Contact Capture screen Requires that the
	 * URI have a RequestCode parameter used as the activity request code
	 */
	protected void openContactCapture(final Activity context, final UriParams propertyBag)
	{
		// The request code comes from the bag, so the caller decides which code its
		// onActivityResult will see.
		final int requestCode;
		try
		{
			requestCode = propertyBag.getInt("RequestCode");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No value found for RequestCode Key");
			return;
		}

		final Intent intent = new Intent();
		// The component is built from the stored context, and the activity is started from it too
		// rather than from the parameter. When called from the constructor, both are the same
		// object.
		intent.setClassName(getContext(), "com.obvavia.nfllondon.contactcapture.ContactCaptureActivity");
		intent.putExtra("ContactCaptureActivity.InitialPresentation", true);

		((Activity) getContext()).startActivityForResult(intent, requestCode);
	}

	protected void openTermsOfUse(final Activity context, final UriParams propertyBag)
	{
		final int requestCode;
		try
		{
			requestCode = propertyBag.getInt("RequestCode");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No value found for RequestCode Key");
			return;
		}

		final Intent intent = new Intent();
		// The intent is built with the parameter, but it is started from the stored context cast
		// to Activity, using the request code taken from the bag.
		intent.setClassName(context, "com.obvavia.nfllondon.termsofuse.TermsOfUseActivity");

		((Activity) getContext()).startActivityForResult(intent, requestCode);
	}

	protected void openSendFeedback(final Activity context, final UriParams propertyBag)
	{
		final String appVersion;
		try
		{
			// Requires an "AppVersion" string, which is forwarded unchanged as an extra.
			appVersion = propertyBag.getString("AppVersion");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No value found for RequestCode Key");
			return;
		}

		final Intent intent = new Intent();
		intent.setClassName(context, "com.obvavia.nfllondon.activities.SendFeedbackActivity");
		intent.putExtra("com.obvavia.appversion", appVersion);

		context.startActivity(intent);
	}

	/**
	 * Needs an "id" string. An existing skin directory is applied immediately if listFiles returns
	 * null or more than one file. Otherwise the directory is emptied and removed, and the zip is
	 * fetched.
	 */
	public void downloadSkin(final Context context, FragmentManager fragmentManager, final UriParams propertyBag)
	{
		final String skinId;
		try
		{
			skinId = propertyBag.getString("id");
		} catch (final JSONException e)
		{
			Log.e("Dispatch", "No valid child event id found");
			return;
		}

		boolean needsDownload = true;
		final File skinsDirectory = StorageUtils.getDirectory(context, "skins", false, true);
		final StringBuilder skinPathBuilder = new StringBuilder(skinsDirectory.getPath()).append(File.separator).append(skinId);
		final File skinDirectory = new File(skinPathBuilder.toString());
		if (skinDirectory.exists())
		{
			// A directory with at most one file is not treated as a usable skin.
			final File files[] = skinDirectory.listFiles();
			// listFiles returns null when the path is not a readable directory, and that case also
			// counts as present and skips the download.
			if (files == null || files.length > 1)
			{
				needsDownload = false;
				applySkin(skinId);
			} else
			{
				// Delete skin and re-download
				for (int i = 0; i < files.length; i++)
				{
					files[i].delete();
				}
				// The files are deleted first because a directory can only be deleted once it is
				// empty. Only direct children are removed.
				skinDirectory.delete();
			}
		}

		if (needsDownload)
		{
			final StringBuilder downloadPath = new StringBuilder();
			// For example, CloudDirectory "C/", id "12" and densityDpi 160 give
			// "C/Skins/12_android_mdpi.zip". A densityDpi of 240 or 320 gives "..._xhdpi.zip".
			downloadPath.append(getPreferences().getString("CloudDirectory", ""));
			downloadPath.append("Skins/");
			downloadPath.append(skinId);
			downloadPath.append("_android_");

			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// DENSITY_MEDIUM is 160, so only medium or lower densities get the mdpi archive. Every
			// higher density gets xhdpi.
			if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
			{
				downloadPath.append("mdpi.zip");
			} else
			{
				downloadPath.append("xhdpi.zip");
			}

			// DL and apply the skin...
			new DownloadSkinTask(skinId).execute(new String[] { downloadPath.toString() });
		}
	}

	/**
	 * The skin is saved as Selected_Skin and set as current before SubMainActivity starts, so the
	 * new screen already sees the new skin. The activity is started without flags, from the stored
	 * context.
	 */
	private void applySkin(String skinName)
	{
		AppSettings.SettingsEditor editor = AppSettings.getInstance(this.context).getEditor();
		editor.putString("Selected_Skin", skinName);
		editor.commit();

		AppSettings.setCurrentSkin(this.context, skinName);

		Intent i = new Intent();
		i.setClassName(this.getContext().getPackageName(), String.format(activityClassFormat(this.getContext()), "SubMainActivity"));
		this.context.startActivity(i);
	}

	protected void resetToMain(final Activity context)
	{
		com.google.b.a.a.b.a().c();

		// The default skin is committed and made current before MainActivity starts, mirroring
		// applySkin.
		final SharedPreferences.Editor editor = getSharedAppPreferences().getEditor();
		editor.putString("Selected_Skin", EventApplication.getDefaultSkin());
		editor.commit();
		AppSettings.setCurrentSkin(getContext(), EventApplication.getDefaultSkin());

		final Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(activityClassFormat(getContext()), "MainActivity"));
		// CLEAR_TOP removes activities above an existing MainActivity. NO_HISTORY keeps it off the
		// back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getContext().startActivity(intent);

		// The activity that dispatched the action is finished after the new one starts, but only
		// when it is non-null.
		if (context != null)
		{
			context.finish();
		}
	}

	/**
	 * Only starts InstanceSelectorActivity. The context, keepSelected and fragmentManager
	 * parameters are not used.
	 */
	public void openInstanceSelector(Context context, boolean keepSelected, FragmentManager fragmentManager)
	{
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), String.format(activityClassFormat(getContext()), "InstanceSelectorActivity"));
		getContext().startActivity(intent);
	}

	/**
	 * This returns "<package>.activities.%1$s". For example, package "com.obvavia.nfllondon"
	 * with "MapActivity" gives "com.obvavia.nfllondon.activities.MapActivity".
	 */
	private static String activityClassFormat(Context context)
	{
		return new StringBuilder(context.getPackageName()).append(".activities.%1$s").toString();
	}

	/**
	 * Returns the settings given to the constructor.
	 */
	private AppSettings getPreferences()
	{
		return this.preferences;
	}

	private Context getContext()
	{
		return this.context;
	}

	/**
	 * Every explicit intent in this class targets a class in this same package, taken from the
	 * stored context.
	 */
	private String getPackageName()
	{
		return getContext().getPackageName();
	}

	private String getSelectedInstance()
	{
		return AppSettings.getSelectedInstance(getContext());
	}

	/**
	 * resetToMain assigns the editor from this instance to SharedPreferences.Editor, while
	 * applySkin types the same call as AppSettings.SettingsEditor.
	 */
	private AppSettings getSharedAppPreferences()
	{
		return AppSettings.getInstance(getContext());
	}

	/**
	 * Used by showWeather, and it computes the same fallback that openTimeline uses.
	 */
	protected long getDefaultInstanceId()
	{
		return DefaultInstances.getDefaultInstanceId(getPreferences());
	}

}
