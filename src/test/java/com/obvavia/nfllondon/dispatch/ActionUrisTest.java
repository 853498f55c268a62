/*
 * Round-trips each ActionUris builder through Dispatcher.dispatch on a plain Activity. It then
 * reads the Intent that Robolectric records as the application's next started activity. Each check
 * compares an extra or the data string with the value given to the builder, so the builders' query
 * keys and Dispatcher's parsing must stay in step. A hand-built card slider URI without its
 * payload checks the empty case.
 */
package com.obvavia.nfllondon.dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.obvavia.nfllondon.sociallogin.SocialLoginType;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: each built URI goes through Dispatcher, which reads its values back into the Intent it starts. */
@RunWith(RobolectricTestRunner.class)
public class ActionUrisTest {

    /**
     * Serves both as the URI authority and as the prefix of the activity class names checked.
     */
    private static final String PKG = "com.obvavia.nfllondon";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * dispatch returns true for every URI here, including the card slider without payload; that
     * case shows up as a null Intent instead.
     */
    private Intent dispatch(String uri) {
        assertTrue(Dispatcher.dispatch(activity, activity, AppSettings.getInstance(app), null, "Title", uri));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachBuiltUriDispatchesWithItsValues() {
        // The id 42, the Vendor type, list number 3 and paging set {3, 7} each come back as their
        // own extra.
        Intent detail = dispatch(ActionUris.buildDetailUri(PKG, 42, DataType.Vendor, 3, new int[] { 3, 7 }));
        assertEquals(PKG + ".activities.DataDetailActivity", detail.getComponent().getClassName());
        assertEquals(42L, detail.getLongExtra("com.seedlabs.id", 0));
        assertEquals(DataType.Vendor.getCode(), detail.getIntExtra("com.seedlabs.detail_type", 0));
        assertEquals(3, detail.getIntExtra("com.seedlabs.generic_list_number", 0));
        assertArrayEquals(new int[] { 3, 7 }, detail.getIntArrayExtra("com.seedlabs.pagingSet"));

        String url = "http://127.0.0.1:8765/pages/site.html";
        assertEquals(url, dispatch(ActionUris.buildOpenUrlUri(PKG, url)).getDataString());

        // The images travel as a JSON array string and arrive as a String array extra in the same
        // order.
        Intent slider = dispatch(ActionUris.buildCardSliderUri(PKG, "[\"a.png\",\"b.png\"]"));
        assertEquals(PKG + ".activities.CardSliderActivity", slider.getComponent().getClassName());
        assertArrayEquals(new String[] { "a.png", "b.png" }, slider.getStringArrayExtra("com.seedlabs.images"));

        Intent login = dispatch(ActionUris.buildSocialLoginUri(PKG, SocialLoginType.Twitter));
        assertEquals(PKG + ".sociallogin.SocialLoginActivity", login.getComponent().getClassName());
        assertEquals(SocialLoginType.Twitter.getCode(), login.getIntExtra(PKG + ".sociallogin.apiType", 0));
    }

    /** A card slider URI without its JSON payload starts nothing. */
    @Test
    public void cardSliderWithoutPayloadStartsNothing() {
        // Written by hand from the action code alone, with no query string at all.
        assertNull(dispatch("content://" + PKG + "/" + ActionType.CardSlider.getCode()));
    }
}
