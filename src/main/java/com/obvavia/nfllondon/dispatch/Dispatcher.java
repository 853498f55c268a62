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
     * @param s The settings object to use.
     * @param mngr The fragment manager handed to the launched action.
     * @param HeaderColor The header color value
     * @param actionUrlString String containing protocol information to be parsed
     * into the destination activity.
     *
     * @return boolean value of true if given URL was dispatched successfully and
     * false otherwise.
     */
    public static boolean dispatch(Activity callingActivity, Context ctx, AppSettings s, FragmentManager mngr, String HeaderColor, String actionUrlString) {
        // Uses no back-pop and page index -1.
        return dispatchWithOptions(callingActivity, ctx, s, mngr, HeaderColor, actionUrlString, false, -1);
    }

    /**
     * Same as dispatch, but with the given page index and no back-pop.
     */
    public static boolean dispatchAtIndex(Activity callingActivity, Context ctx, AppSettings s, FragmentManager mngr, String HeaderColor, String actionUrlString, int index) {
        return dispatchWithOptions(callingActivity, ctx, s, mngr, HeaderColor, actionUrlString, false, index);
    }

    public static boolean dispatchWithOptions(Activity callingActivity, Context ctx, AppSettings s, FragmentManager mngr, String HeaderColor, String actionUrlString, boolean popOnBack, int pageIndex) {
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
            new ActivityLauncher(ctx, s, HeaderColor, uriAction, params, popOnBack, pageIndex);
            break;
        case SharePhoto:
        case ShareStatus:
        case SendSMS:
        case SendEmail:
        case DialPhone:
        case SendMyLocationSMS:
            new ActionDispatcher(ctx, s, HeaderColor, uriAction, params, mngr);
            break;
        case None:
        default:
            new ActivityDispatcher(callingActivity, s, HeaderColor, uriAction, params, mngr, popOnBack, pageIndex);
        }

        // True once a handler is built; only a code-parsing failure returns false.
        return true;
    }

    public static boolean dispatchAction(Activity callingActivity, Context ctx, AppSettings s, FragmentManager mngr, String HeaderColor, ActionType action, UriParams params) {
        return dispatchActionWithOptions(callingActivity, ctx, s, mngr, HeaderColor, action, params, false, -1);
    }

    /**
     * Here StaticDetail and SendMyLocationSMS fall to the default branch, unlike in
     * dispatchWithOptions.
     */
    public static boolean dispatchActionWithOptions(Activity callingActivity, Context ctx, AppSettings s, FragmentManager mngr, String HeaderColor, ActionType action, UriParams params, boolean popOnBack, int pageIndex) {

        switch(action) {
        case List:
        case Detail:
        case CardSlider:
            new ActivityLauncher(ctx, s, HeaderColor, action, params, popOnBack, pageIndex);
            break;
        case SharePhoto:
        case ShareStatus:
        case SendSMS:
        case SendEmail:
        case DialPhone:
            new ActionDispatcher(ctx, s, HeaderColor, action, params, mngr);
            break;
        default:
            new ActivityDispatcher(callingActivity, s, HeaderColor, action, params, mngr, popOnBack, pageIndex);
        }

        return true;
    }
}
