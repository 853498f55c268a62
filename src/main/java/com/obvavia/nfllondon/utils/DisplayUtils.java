/*
 * Static helpers for views and the device: opening links, checking connectivity and showing the
 * no-connection toast, converting dp to pixels, releasing drawables, asking for storage
 * permission, and writing user-data rows through the content resolver. Several methods are other
 * names for one helper: each no-connection notice calls showNoConnection and each size converter
 * calls dpToPx. Favorites go through writeUserData, which builds the UserData URI and passes it to
 * writeItemRow's update-or-insert.
 */
package com.obvavia.nfllondon.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.sharing.ShareInfo;
import com.obvavia.nfllondon.types.DataType;

public class DisplayUtils {

    // ----- links

    /** Opens the URL in the browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ----- connectivity

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network getActiveNetworkInfo returns null; a missing service also counts
        // as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static void showNoConnection(Context context) {
        Toast.makeText(context, R.string.no_data_connection, Toast.LENGTH_LONG).show();
    }

    public static void notifyNoNetwork(Context context) {
        showNoConnection(context);
    }

    public static void notifyNoDataConnection(Context context) {
        showNoConnection(context);
    }

    public static void showNoDataConnectionError(Context context) {
        showNoConnection(context);
    }

    // ----- sizes

    public static int dpToPx(int dp, Context context) {
        // E.g. 10 dp at density 1.5 gives 15, and 3 dp gives 4.5, rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dipToPixels(int dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int dipToPx(int dp, Context context) {
        return dpToPx(dp, context);
    }

    /**
     * The argument is treated as dp: 20 at density 2 gives 40.
     */
    public static int toDisplayPixels(int pixels, Context context) {
        return dpToPx(pixels, context);
    }

    public static int scaleToDevice(int pixels, Context context) {
        return dpToPx(pixels, context);
    }

    public static Rect getDrawableBounds(Drawable drawable) {
        // Drawables with no intrinsic size, such as plain colours, report -1, giving a rectangle
        // of -1 by -1.
        return new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    // ----- drawables

    /** Releases backgrounds and images of the view and its children. */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback stops the background drawable from holding on to the view.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        // AdapterView is skipped because it does not support removeAllViews; every other group has
        // its children released first, then detached.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    // ----- storage permission (saving photos to the gallery)

    public static boolean hasPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Context context) {
        // Only an Activity can ask; the answer arrives in its onRequestPermissionsResult under
        // request code 0.
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
        }
    }

    // ----- user data (favorites, ratings, votes), kept through the provider's UserData URI

    public static void addFavorite(Activity activity, AppSettings settings, ShareInfo shareInfo, DataType type, int index) {
        ContentValues values = new ContentValues();
        // 1 marks the favorite and removeFavorite's 0 clears it; only shareInfo.id and type reach
        // the row.
        values.put("Favorite", 1);
        writeUserData(activity, shareInfo.id, type, values);
    }

    public static void removeFavorite(Activity activity, AppSettings settings, ShareInfo shareInfo, DataType type, int index) {
        ContentValues values = new ContentValues();
        values.put("Favorite", 0);
        writeUserData(activity, shareInfo.id, type, values);
    }

    /** Updates the item's user data row with the values, or adds the row when it has none. */
    public static void writeUserData(Context context, long id, DataType type, ContentValues values) {
        // The URI comes from a string resource filled with the package name, the item id and the
        // type's code.
        writeItemRow(context, Uri.parse(context.getString(R.string.detail_userdata_uri, context.getPackageName(), id, type.getCode())),
                id, type, values);
    }

    /** Updates the item's row (ParentID, ParentType) behind the URI, or adds the row when it has none. */
    public static void writeItemRow(Context context, Uri uri, long id, DataType type, ContentValues values) {
        String[] args = { String.valueOf(id), String.valueOf(type.getCode()) };
        // update returns the number of rows changed; zero means the item has no row yet, so
        // ParentID and ParentType are added to the caller's values object before the insert.
        if (context.getContentResolver().update(uri, values, "ParentID = ? AND ParentType = ?", args) == 0) {
            values.put("ParentID", id);
            values.put("ParentType", type.getCode());
            context.getContentResolver().insert(uri, values);
        }
    }
}
