package com.obvavia.nfllondon.dispatch;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.types.ActionType;

public class Dispatcher {
    /**
     * Maps the given action URI string to its destination.
     *
     * @param callingActivity The activity calling this dispatcher.
     * @param ctx The context handed to the launched action.
     * @param settings The settings object to use.
     * @param mngr The fragment manager handed to the launched action.
     * @param pageTitle The page title handed to the launched action.
     * @param actionUrlString String containing protocol information to be parsed
     * into the destination activity.
     *
     * @return boolean value of true if given URL was dispatched successfully and
     * false otherwise.
     */
    public static boolean dispatch(Activity callingActivity, Context ctx, AppSettings settings, FragmentManager mngr, String pageTitle, String actionUrlString) {
        // Not as a child app, and with menu item id -1.
        return dispatchWithOptions(callingActivity, ctx, settings, mngr, pageTitle, actionUrlString, false, -1);
    }

    /**
     * Same as dispatch, but with the given menu item id and not as a child app.
     */
    public static boolean dispatchAtIndex(Activity callingActivity, Context ctx, AppSettings settings, FragmentManager mngr, String pageTitle, String actionUrlString, int menuItemId) {
        return dispatchWithOptions(callingActivity, ctx, settings, mngr, pageTitle, actionUrlString, false, menuItemId);
    }

    public static boolean dispatchWithOptions(Activity callingActivity, Context ctx, AppSettings settings, FragmentManager mngr, String pageTitle, String actionUrlString, boolean isChildApp, int menuItemId) {
        ActionType uriAction;
        // Spaces are stripped only for reading the action code; UriParams below still gets the
        // original string.
        Uri uri = Uri.parse(actionUrlString.replace(" ", "")); // Remove spaces for URL parsing.
        try {
            // The first path segment holds the numeric action code, e.g. a path of "/2/..." gives
            // code 2, which is Detail.
            String action = uri.getPathSegments().get(0);
            // A non-numeric segment or a URI with no path segments is logged and returns false.
            int code = Integer.parseInt(action);
            uriAction = ActionType.fromCode(code);
        } catch (NumberFormatException e) {
            Log.e("Dispatch", "NumberFormatException: Action Number is not formatted correctly as a number");
            return false;
        } catch (IndexOutOfBoundsException e) {
            Log.e("Dispatch", "Action Number not found in the given URI");
            return false;
        }

        UriParams params = new UriParams(actionUrlString);

        // Navigation actions use the plain context, share and contact actions also need the
        // fragment manager, and every other action goes through the calling activity.
        switch(uriAction) {
        case List:
        case Detail:
        case CardSlider:
        case StaticDetail:
            new ActivityLauncher(ctx, settings, pageTitle, uriAction, params, isChildApp, menuItemId);
            break;
        case SharePhoto:
        case ShareStatus:
        case SendSMS:
        case SendEmail:
        case DialPhone:
        case SendMyLocationSMS:
            new ActionDispatcher(ctx, settings, pageTitle, uriAction, params, mngr);
            break;
        case None:
        default:
            new ActivityDispatcher(callingActivity, settings, pageTitle, uriAction, params, mngr, isChildApp, menuItemId);
        }

        // True once a handler is built; only a code-parsing failure returns false.
        return true;
    }

    public static boolean dispatchAction(Activity callingActivity, Context ctx, AppSettings settings, FragmentManager mngr, String pageTitle, ActionType action, UriParams params) {
        return dispatchActionWithOptions(callingActivity, ctx, settings, mngr, pageTitle, action, params, false, -1);
    }

    /**
     * Here StaticDetail and SendMyLocationSMS fall to the default branch, unlike in
     * dispatchWithOptions.
     */
    public static boolean dispatchActionWithOptions(Activity callingActivity, Context ctx, AppSettings settings, FragmentManager mngr, String pageTitle, ActionType action, UriParams params, boolean isChildApp, int menuItemId) {

        switch(action) {
        case List:
        case Detail:
        case CardSlider:
            new ActivityLauncher(ctx, settings, pageTitle, action, params, isChildApp, menuItemId);
            break;
        case SharePhoto:
        case ShareStatus:
        case SendSMS:
        case SendEmail:
        case DialPhone:
            new ActionDispatcher(ctx, settings, pageTitle, action, params, mngr);
            break;
        default:
            new ActivityDispatcher(callingActivity, settings, pageTitle, action, params, mngr, isChildApp, menuItemId);
        }

        return true;
    }
}
