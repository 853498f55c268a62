package com.obvavia.nfllondon.dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;

import com.obvavia.nfllondon.sociallogin.SocialLoginType;
import com.obvavia.nfllondon.types.ActionType;
import com.obvavia.nfllondon.types.DataType;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionUrisTest {

    private static final String PKG = "com.obvavia.nfllondon";

    /** The action code as Dispatcher.dispatchWithOptions reads it. */
    private static ActionType action(String uri) {
        return ActionType.fromCode(Integer.parseInt(Uri.parse(uri.replace(" ", "")).getPathSegments().get(0)));
    }

    @Test
    public void eachBuilderReadsBackThroughDispatchParsing() throws Exception {
        String detail = ActionUris.buildDetailUri(PKG, 42, DataType.Vendor, 3, new int[] { 3, 7 });
        assertEquals(ActionType.Detail, action(detail));
        UriParams params = new UriParams(detail);
        assertEquals(42L, (long) params.getLong("id"));
        assertEquals(DataType.Vendor, DataType.fromCode(params.getInt("datatype")));
        assertEquals(3, params.getInt("datatypeindex"));
        assertArrayEquals(new int[] { 3, 7 }, params.getIntArray("pagingset"));
        assertEquals(0, new UriParams(ActionUris.buildDetailUri(PKG, 1, DataType.Event, 0, new int[0])).getIntArray("pagingset").length);

        String url = "http://127.0.0.1:8765/pages/site.html?fid=FISHID";
        String open = ActionUris.buildOpenUrlUri(PKG, url);
        assertEquals(ActionType.OpenURL, action(open));
        assertEquals(url, new UriParams(open).getString("url"));

        String slider = ActionUris.buildCardSliderUri(PKG, "[\"a.png\",\"b.png\"]");
        assertEquals(ActionType.CardSlider, action(slider));
        assertArrayEquals(new String[] { "a.png", "b.png" }, new UriParams(slider).getStringArray("images"));

        String login = ActionUris.buildSocialLoginUri(PKG, SocialLoginType.Twitter);
        assertEquals(ActionType.SocialLogin, action(login));
        assertEquals(SocialLoginType.Twitter.getCode(), new UriParams(login).getInt("type"));
    }

    @Test
    public void shippedMenuUrisCarryTheirTypeAndJson() throws Exception {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://" + PKG + "/sql"), null,
                "SELECT Type, Custom FROM MenuItems", null, null);
        while (c.moveToNext()) {
            String custom = c.getString(1);
            if (custom.isEmpty()) continue;
            assertEquals(custom, c.getInt(0), action(custom).getCode());
            assertNotNull(custom, new UriParams(custom).json);
        }
        c.close();
    }

    @Test
    public void paramsWithoutJsonReadAsEmptyAndMissingKeysThrow() throws Exception {
        UriParams none = new UriParams("content://" + PKG + "/4");
        assertEquals(-1, none.getInt("id"));
        assertEquals("", none.getString("url"));
        try {
            new UriParams(ActionUris.buildOpenUrlUri(PKG, "http://127.0.0.1/")).getInt("id");
            fail();
        } catch (JSONException expected) {
        }
    }
}
