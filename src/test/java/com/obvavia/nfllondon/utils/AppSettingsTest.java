/*
 * Checks AppSettings, a store filled from the event database's Settings table, through its
 * instance editor and static helpers. The tests cover typed reads over text values with defaults
 * for missing or unparsable entries, flag bit tests under keys built from a data type prefix, cell
 * format lookup, and skin switching that changes which database and settings are read. Values
 * committed through edit() or getEditor() are read back at once by both the instance and static
 * getters.
 */
package com.obvavia.nfllondon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.content.Context;

import com.obvavia.nfllondon.types.CellFormat;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.DetailFlag;
import com.obvavia.nfllondon.types.FeatureFlag;
import com.obvavia.nfllondon.types.FeatureFlags;
import com.obvavia.nfllondon.types.ShareOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsComeFromTheEventDatabaseAndEditsAreKept() {
        AppSettings settings = AppSettings.getInstance(context);
        // Filled at start from the Settings table, where every value is text.
        assertEquals("127.0.0.1", android.net.Uri.parse(settings.getString("FishRegURL", "")).getHost());

        // Reads convert across stored types: getInt parses the string 12 and getString returns 7
        // stored by putInt as text. 1L << 40, which is 1099511627776, checks a long beyond int
        // range.
        settings.getEditor().putString("Count", "12").putInt("Number", 7).putLong("Big", 1L << 40).commit();
        assertEquals(12, settings.getInt("Count", -1));
        assertEquals(7, settings.getInt("Number", -1));
        assertEquals(1L << 40, settings.getLong("Big", -1L));
        assertEquals("7", settings.getString("Number", null));
        // getDefaultSettings and the static getString see the same committed values as the
        // instance.
        assertEquals(12L, AppSettings.getDefaultSettings(context).getLong("Count", -1L));
        assertEquals("12", AppSettings.getString("Count"));

        // Missing and unreadable values give the default.
        settings.edit().putString("Bad", "twelve").commit();
        // The string twelve does not parse as an int, so the default -1 comes back; the static
        // getString falls back to an empty string.
        assertEquals(-1, settings.getInt("Bad", -1));
        assertEquals(-1, settings.getInt("Missing", -1));
        assertEquals("dflt", settings.getString("Missing", "dflt"));
        assertEquals("", AppSettings.getString("Missing"));
    }

    @Test
    public void flagsAreBitFieldsUnderTheTypePrefix() {
        // clear() drops the loaded settings, so only these four keys drive the assertions.
        // FeatureFlags is stored as text and the others as ints.
        AppSettings.getInstance(context).edit().clear()
                .putString("FeatureFlags", String.valueOf(FeatureFlags.HideTitles.getCode()))
                .putInt("List2FeatureFlags", FeatureFlag.RatingsEnabled.getCode() | FeatureFlag.VotesEnabled.getCode())
                .putInt("EventShareOptions", ShareOption.UseNotes.getCode())
                .putInt("EventDetailFlags", DetailFlag.UseItemInfo.getCode())
                .commit();

        assertTrue(AppSettings.isEnabled(FeatureFlags.HideTitles));
        assertFalse(AppSettings.isEnabled(FeatureFlags.CountDownEnabled));

        // List takes its index into the key, other types do not.
        assertTrue(AppSettings.isFeatureEnabled(DataType.List, 2, FeatureFlag.VotesEnabled));
        assertTrue(AppSettings.isPrefixFeatureEnabled("List2", FeatureFlag.RatingsEnabled));
        assertFalse(AppSettings.isFeatureEnabled(DataType.List, 3, FeatureFlag.VotesEnabled));
        assertFalse(AppSettings.isFeatureEnabled(DataType.List, 2, FeatureFlag.FavoritesEnabled));

        // Event ignores the index, so index 5 still reads EventShareOptions; Item has no share key
        // after clear(), so the result is false.
        assertTrue(AppSettings.isShareOptionEnabled(DataType.Event, 5, ShareOption.UseNotes));
        assertFalse(AppSettings.isShareOptionEnabled(DataType.Item, 0, ShareOption.UseNotes));
        assertTrue(AppSettings.isDetailFlagSet(DataType.Event, 0, DetailFlag.UseItemInfo));
    }

    @Test
    public void cellFormatIsReadUnderTheTypePrefix() {
        AppSettings settings = AppSettings.getInstance(context);
        // The cell format code is stored as text; once the key is removed, the lookup returns
        // CellFormat.fromCode(-1).
        settings.edit().putString("List4CellFormat", String.valueOf(CellFormat.TwoLine.getCode())).commit();
        assertEquals(CellFormat.TwoLine, CellFormat.readFromSettings(settings, DataType.List, 4));
        settings.edit().remove("List4CellFormat").commit();
        assertEquals(CellFormat.fromCode(-1), CellFormat.readFromSettings(settings, DataType.List, 4));
    }

    @Test
    public void theCurrentSkinNamesTheEvent() {
        // The default skin is event. Switching to child changes the skin and settings names
        // together, hides Where, which was written under event, and restores it when switching
        // back.
        assertEquals("event", AppSettings.getDatabaseName(context));
        AppSettings.getInstance(context).edit().putString("Where", "default").commit();
        AppSettings.setCurrentSkin(context, "child");
        assertEquals("child", AppSettings.getSkinName(context));
        assertEquals("child", AppSettings.getSettingsName(context));
        assertEquals("", AppSettings.getString("Where"));
        AppSettings.setCurrentSkin(context, "event");
        assertEquals("default", AppSettings.getString("Where"));
    }
}
