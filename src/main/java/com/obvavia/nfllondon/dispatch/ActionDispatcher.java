/*
 * Runs one user action (a phone dialog, an email, an SMS, a photo or status share, or an SMS with
 * the current location) at the moment the object is constructed, reading its inputs from a
 * UriParams payload. The constructor switches on the action, and each helper pulls its keys, hands
 * an Intent or dialog to Android and reports success as a boolean that is only logged when it is
 * false. Location SMS is asynchronous: this object passes itself as the callback to
 * LocationSmsSender, which later calls sendSmsWithLocation with coordinates.
 */
package com.obvavia.nfllondon.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.StringUtils;
import com.obvavia.nfllondon.location.LocationSmsSender;
import com.obvavia.nfllondon.fragments.dialogs.PhoneDialog;

import org.json.JSONException;

public class ActionDispatcher implements LocationSmsSender.LocationSmsCallback {

	public ActionDispatcher() {
		
	}
	
	/**
	 * All the work happens here. An action without a case leaves success false and reaches the
	 * same error log as a helper that found a required key missing.
	 */
	public ActionDispatcher(Context context, AppSettings appSettings, String pageTitle, ActionType action, UriParams params, FragmentManager fragmentManager) {
		boolean success = false;

		switch (action) {
		case DialPhone:
			success = showPhoneDialog(params, fragmentManager);
			break;
		case SendEmail:
			success = sendEmail(context, params);
			break;
		case SendSMS:
			success = sendSms(context, params);
			break;
		case SharePhoto:
			success = sharePhoto(context, params);
			break;
		case ShareStatus:
			success = shareStatus(context, appSettings, params);
			break;
		case SendMyLocationSMS:
			success = sendMyLocationSms(context, params);
			break;

		default:
			break;
		}

		if (!success) {
			Log.e("Dispatch", "Unable to complete dispatch action.");
		}
	}

	/**
	 * Returns true as soon as the sender exists, before any location is known; composing the SMS
	 * is left to the later sendSmsWithLocation call.
	 */
	private boolean sendMyLocationSms(Context context, UriParams params) {
		new LocationSmsSender(context, params, this);
		return true;
	}

	@Override
	public boolean sendSmsWithLocation(Context context, UriParams params, double longitude, double latitude) {
		String msg;
		String url;

		// message and url are both required; if either is missing, this logs and returns false.
		try {
			msg = params.getString("message");
		} catch (JSONException e) {
			Log.e("Dispatch", "message missing");
			return false;
		}

		try {
			url = params.getString("url");
		} catch (JSONException e) {
			Log.e("Dispatch", "url missing");
			return false;
		}

		// Each placeholder is replaced with the coordinate as Java prints a double. url is then
		// appended to message with no separator: "q=$LAT$,$LONG$" at latitude 51.5 and longitude
		// -0.12 becomes "q=51.5,-0.12".
		url = url.replace("$LAT$", "" + latitude);
		url = url.replace("$LONG$", "" + longitude);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", msg + url);
		intent.setType("vnd.android-dir/mms-sms");
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "Text using..."));
		return true;

	}
	
	/**
	 * Requires the phonenum key; the number is handed to PhoneDialog rather than dialed here.
	 */
	private static boolean showPhoneDialog(UriParams params, FragmentManager fragmentManager) {
		String phoneNum;

		try {
			phoneNum = params.getString("phonenum");
		} catch (JSONException e) {
			return false;
		}
		
		if (StringUtils.isNullOrEmpty(phoneNum)) {
			return false;
		} else {
			PhoneDialog.newInstance(phoneNum).show(fragmentManager, "dialog");
			return true;
		}
	}



	private static boolean sendEmail(Context context, UriParams params) {
		String email;
		String subject = "";
		String message = "";

		try {
			email = params.getString("email");
		} catch (JSONException e) {
			return false;
		}
		
		try {
			// subject and message share one try, so a missing subject also skips reading message
			// and both stay empty. A missing message after a present subject keeps the subject.
			subject = params.getString("subject");
			message = params.getString("message");
		} catch (JSONException e) {
			// will default to email with no subject or body
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		intent.setData(Uri.parse("mailto:" + email));
		intent = Intent.createChooser(intent, "Email using...");
		
		// The flag goes on the chooser, which is the intent actually started, so the launch works
		// from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;

	}

	private static boolean sendSms(Context context, UriParams params) {
		String number;
		String message = "";

		try {
			number = params.getString("phonenum");
		} catch (JSONException e) {
			return false;
		}
		
		try {
			message = params.getString("message");
		} catch (JSONException e) {
			// will default to sms with no body
		}

		// Only phonenum is required; the number and body travel as the "address" and "sms_body"
		// extras of a view intent with the SMS MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", number);
		intent.putExtra("sms_body", message);
		intent.setType("vnd.android-dir/mms-sms");
		intent = Intent.createChooser(intent, "Text using...");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

		return true;
	}

	private static boolean sharePhoto(Context context, UriParams params) {
		String message;
		
		try {
			message = params.getString("message");
		} catch (JSONException e) {
			// A missing message falls back to the app-wide social caption, so no missing key makes
			// this method fail.
			message = AppSettings.getString("GeneralSocialCaption");
		}
		
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), String.format(activityClassTemplate(context), "PhotoShareActivity"));
		intent.putExtra("com.seedlabs.message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	private static boolean shareStatus(Context context, AppSettings appSettings, UriParams params) {
		
		String message;
		
		try {
			message = params.getString("message");
		} catch (JSONException e) {
			message = AppSettings.getString("GeneralSocialCaption");
		}
		
		Intent intent = new Intent();
		// Works like sharePhoto, only targeting SocialShareActivity.
		intent.setClassName(context.getPackageName(), String.format(activityClassTemplate(context), "SocialShareActivity"));
		intent.putExtra("com.seedlabs.message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
	
	/**
	 * Returns a format string based on the runtime package name: package "a.b" yields
	 * "a.b.activities.%1$s", which String.format turns into "a.b.activities.PhotoShareActivity".
	 */
	private static String activityClassTemplate(Context context) {
		return new StringBuilder(context.getPackageName()).append(".activities.%1$s").toString();
	}

}
