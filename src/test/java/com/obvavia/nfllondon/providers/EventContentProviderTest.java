/*
 * Exercises the app's content provider through a Robolectric ContentResolver against the bundled
 * event database. It covers reading menus, events, items and other rows by URI, writing user data,
 * notes and raw SQL, applying batches, rejecting unknown paths, and how AppSettings flags change
 * what lists return. URIs come either from string resources formatted with the package name first,
 * or from literal paths under BASE. The column helper drains a cursor into one column's strings,
 * so most checks compare row content and order directly. Flag writes through setFlags come before
 * the queries they are meant to affect.
 */
package com.obvavia.nfllondon.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.utils.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventContentProviderTest {

    /**
     * Prefix for paths that have no URI string resource; applyBatch below names the same authority
     * without the scheme.
     */
    private static final String BASE = "content://com.obvavia.nfllondon/";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();
    private final ContentResolver resolver = context.getContentResolver();
    private final String pkg = context.getPackageName();

    /**
     * Prepends the package name to the caller's arguments, so uri(id, 1, 0) formats the resource
     * with (pkg, 1, 0); the resource's format specifiers decide where each value lands.
     */
    private String uri(int id, Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = pkg;
        System.arraycopy(args, 0, all, 1, args.length);
        return String.format(res.getString(id), all);
    }

    /**
     * Reads one named column as strings in cursor order. getColumnIndexOrThrow makes a misspelt or
     * missing column fail the test instead of reading index -1, and a null cursor fails at
     * moveToNext with a NullPointerException.
     */
    private List<String> column(String uri, String[] projection, String selection, String sort, String name) {
        Cursor c = resolver.query(Uri.parse(uri), projection, selection, null, sort);
        List<String> values = new ArrayList<String>();
        while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        c.close();
        return values;
    }

    /**
     * Returns the first row only; get(0) throws IndexOutOfBoundsException when the query finds no
     * rows, which fails the test.
     */
    private String first(int uriId, int projectionId, String name, Object... args) {
        return column(uri(uriId, args), res.getStringArray(projectionId), null, null, name).get(0);
    }

    /**
     * Commits before returning, so a provider query issued right after already reads the new
     * value.
     */
    private void setFlags(String key, int value) {
        AppSettings.getInstance(context).edit().putInt(key, value).commit();
    }

    private static String[] cols(String... c) {
        return c;
    }

    @Test
    public void answersEventDataByUri() {
        String[] menu = res.getStringArray(R.array.menuitems_projection);
        String sort = res.getString(R.string.menuitems_submenu_sort);
        // containsAll checks membership only; the indexOf assertion below is the one ordering
        // check under the submenu sort.
        List<String> top = column(uri(R.string.menuitems_submenu_uri, 1, 0), menu, null, sort, "Name");
        assertTrue(top.containsAll(Arrays.asList("Schedule", "Kickoff Game", "Fan Guide", "Weather", "My Photos", "Photo Slideshow",
                "My Passes", "Share a Photo", "Trailer", "Official Site", "Call Us", "Kids Zone")));
        assertTrue(top.indexOf("Schedule") < top.indexOf("Kids Zone"));
        // The same submenu URI with 3 as its last argument gives another menu level, whose first
        // four rows are checked in sort order; the next line asserts that neither level shows the
        // other's rows or Closed Stand.
        List<String> sub = column(uri(R.string.menuitems_submenu_uri, 1, 3), menu, null, sort, "Name");
        assertEquals(Arrays.asList("Team A", "FAQ", "Our Sponsor", "Burger Stand"), sub.subList(0, 4));
        assertFalse(top.contains("Team A") || sub.contains("Closed Stand"));
        // The selection on _id 3 narrows the menu list to exactly one row.
        assertEquals(Arrays.asList("Fan Guide"), column(uri(R.string.menuitems_uri, 1L), menu, "MenuItems._id = 3",
                res.getString(R.string.menuitems_sort), "Name"));

        assertEquals("Kickoff Game", first(R.string.event_uri, R.array.event_projection, "Title", 1L));
        assertEquals("event1.png", first(R.string.event_uri, R.array.event_projection, "MainImage", 1L));
        assertEquals("Team A", first(R.string.event_w_item_info_uri, R.array.event_w_item_info_projection, "Title", 1L));
        assertEquals("team_a.png", first(R.string.event_w_item_info_uri, R.array.event_w_item_info_projection, "MainImage", 1L));
        assertEquals("Team B", first(R.string.item_uri, R.array.item_projection, "Title", 2L));
        assertEquals("Kicker", first(R.string.subitem_uri, R.array.subitem_projection, "Title", 2L));
        assertEquals("Merch Shop", first(R.string.vendor_uri, R.array.vendor_projection, "Title", 2L));
        assertEquals("Cheeseburger", first(R.string.vendor_item_uri, R.array.vendor_item_projection, "Title", 1L));
        assertEquals("Cola Co", first(R.string.sponsor_uri, R.array.sponsor_projection, "Title", 1L));
        // This URI resource takes two arguments after the package name, here 1 and 2L.
        assertEquals("Can I bring a bag?", first(R.string.generic_list_item_uri, R.array.generic_list_item_projection, "Title", 1, 2L));

        // The columns DataDetailFragment appends when the Event flags of the shipped settings are on
        String[] detail = res.getStringArray(R.array.event_projection);
        // These are SQL expressions, so the event query has to resolve UserData, Notes,
        // MapAnnotations, Maps and UserDataTotals. IFNULL(Favorite > 0, 0) gives 0 when no
        // UserData row matches and 1 for any positive Favorite.
        String[] extra = cols("IFNULL(UserData.Favorite > 0, 0) AS Favorite", "Notes.Note AS Notes", "MapAnnotations.Name AS MapLocation",
                "Maps.FileName AS MapName", "UserDataTotals.TotalFavorites AS TotalFavorites");
        // copyOf pads the array with nulls up to the combined length, and arraycopy then fills
        // those slots with the extra columns.
        String[] full = Arrays.copyOf(detail, detail.length + extra.length);
        System.arraycopy(extra, 0, full, detail.length, extra.length);
        Cursor event = resolver.query(Uri.parse(uri(R.string.event_uri, 1L)), full, null, null, null);
        event.moveToFirst();
        // A value of 1 from the IFNULL expression means event 1 has a UserData row with a positive
        // Favorite.
        assertEquals(1, event.getInt(event.getColumnIndex("Favorite")));
        assertEquals(12, event.getInt(event.getColumnIndex("TotalFavorites")));
        assertEquals("Gate A", event.getString(event.getColumnIndex("MapLocation")));
        assertEquals("stadium", event.getString(event.getColumnIndex("MapName")));
        event.close();

        // ControlType is read back as text. The selection drops rows of type 16 and SortId orders
        // the rest.
        assertEquals(Arrays.asList("17", "11", "3", "4", "6"), column(uri(R.string.detail_content_controls_uri, DataType.Item, 0),
                res.getStringArray(R.array.detail_content_controls_projection), "ControlType <> 16", "SortId ASC", "ControlType"));
        assertEquals(Arrays.asList("London", "London", "London"), column(uri(R.string.weather_uri, 1L),
                res.getStringArray(R.array.weather_projection), null, res.getString(R.string.weather_sort), "Location"));

        String[] name = cols("Events._id AS _id", "Events.Name AS Name");
        // With Events columns projected, datatype 2 lists events, and sorting by Events._id puts
        // Kickoff Game before Fan Rally.
        assertEquals(Arrays.asList("Kickoff Game", "Fan Rally"), column(BASE + "datatypelist/1/datatype/2/index/1", name, null, "Events._id", "Name"));
        assertEquals(Arrays.asList("Team A"), column(BASE + "datatypelistforparent/1/datatype/3/index/0/parenttype/2/parent/1",
                cols("Items.Name AS Name"), null, null, "Name"));
        assertEquals(Arrays.asList("Quarterback", "Kicker"), column(BASE + "datatypeembeddedlist/1/datatype/4/index/0/parenttype/3/parent/1",
                cols("SubItems.Name AS Name"), null, "SubItems._id", "Name"));
        assertEquals(Arrays.asList("Tickets", "Directions"), column(BASE + "links/1/type/2", cols("Name"), null, "SortId", "Name"));
        // Only Name is collected; TimeZone just has to be a valid column for the query to succeed.
        assertEquals(Arrays.asList("London", "New York"), column(BASE + "instances", cols("Name", "TimeZone"), null, "_id", "Name"));
        assertEquals(Arrays.asList("Stadium", "Fan Zone"), column(BASE + "locations/1", cols("Locations.Name AS Name"), null, "Locations._id", "Name"));
        assertEquals(Arrays.asList("Saturday", "Sunday"), column(BASE + "timeintervals/1", cols("Name"), null, "_id", "Name"));
    }

    @Test
    public void writesUserDataNotesSqlAndBatches() throws Exception {
        // This user-data URI is scoped by parent 2 and type 2; the inserted values repeat that
        // pair.
        Uri userData = Uri.parse(BASE + "userdata/parent/2/type/2");
        ContentValues values = new ContentValues();
        values.put("ParentID", 2);
        values.put("ParentType", 2);
        values.put("Favorite", 1);
        // The returned URI is checked only for its first path segment.
        assertEquals("userdata", resolver.insert(userData, values).getPathSegments().get(0));
        values.clear();
        values.put("Rating", 5);
        // With no selection, the update still reports exactly one changed row.
        assertEquals(1, resolver.update(userData, values, null, null));
        // The CAST to INTEGER pins the text read back to 5.
        assertEquals(Arrays.asList("5"), column(userData.toString(), cols("CAST(Rating AS INTEGER) AS Rating"), null, null, "Rating"));
        // Deleting where Favorite = 1 removes the row inserted above, so the query after it comes
        // back empty.
        assertEquals(1, resolver.delete(userData, "Favorite = ?", new String[] { "1" }));
        assertEquals(0, column(userData.toString(), cols("Rating"), null, null, "Rating").size());

        Uri note = Uri.parse(BASE + "note/2/parent/1");
        values.clear();
        values.put("ParentID", 1);
        values.put("ParentType", 2);
        values.put("Note", "Meet at gate A");
        resolver.insert(note, values);
        values.put("Note", "Meet at gate B");
        // Here the update names the row by an explicit ParentID and ParentType selection.
        assertEquals(1, resolver.update(note, values, "ParentID = 1 AND ParentType = 2", null));
        assertEquals(Arrays.asList("Meet at gate B"), column(note.toString(), cols("Note"), null, null, "Note"));
        assertEquals(1, resolver.delete(note, "ParentID = 1 AND ParentType = 2", null));

        Uri scavenger = Uri.parse(BASE + "scavengerlist");
        values.clear();
        values.put("Name", "Find the mascot");
        resolver.insert(scavenger, values);
        assertEquals(Arrays.asList("Find the mascot"), column(scavenger.toString(), cols("ScavengerItems.Name AS Name"), null, null, "Name"));

        // On the sql path, update runs the statement held in the sql value; query takes a whole
        // SELECT in the selection argument with a null projection.
        Uri sql = Uri.parse(BASE + "sql");
        values.clear();
        values.put("sql", "UPDATE Events SET Name = 'Renamed' WHERE _id = 2");
        assertEquals(1, resolver.update(sql, values, null, null));
        assertEquals(Arrays.asList("Renamed"), column(sql.toString(), null, "SELECT Name FROM Events WHERE _id = 2", null, "Name"));

        // The middle operation targets an unknown path. The final assertion still expects both the
        // userdatatotals and note inserts to be present, and applyBatch is expected to return
        // without throwing.
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newInsert(Uri.parse(BASE + "userdatatotals")).withValue("ParentID", 9).withValue("ParentType", 3).build());
        batch.add(ContentProviderOperation.newInsert(Uri.parse(BASE + "nosuch")).withValue("ParentID", 9).build());
        batch.add(ContentProviderOperation.newInsert(Uri.parse(BASE + "note/3/parent/9")).withValue("ParentID", 9).withValue("Note", "n").build());
        resolver.applyBatch("com.obvavia.nfllondon", batch);
        // UNION ALL returns two count rows in order, UserDataTotals first and Notes second, and
        // each must be 1.
        assertEquals(Arrays.asList("1", "1"), column(sql.toString(), null,
                "SELECT COUNT(*) AS N FROM UserDataTotals WHERE ParentID = 9 UNION ALL SELECT COUNT(*) FROM Notes WHERE ParentID = 9", null, "N"));
    }

    @Test
    public void unknownOrUnhandledUrisThrowAndBadSqlFailsQuietly() {
        // Both an unknown path and tiledmaplayer/1 must throw IllegalArgumentException from query,
        // insert and getType; fail(path) names whichever path did not.
        for (String path : cols("nosuch", "tiledmaplayer/1")) {
            Uri uri = Uri.parse(BASE + path);
            try {
                resolver.query(uri, null, null, null, null);
                fail(path);
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.insert(uri, new ContentValues());
                fail(path);
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.getType(uri);
                fail(path);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Invalid SQL on the sql path gives a null cursor from query and 0 from update rather than
        // an exception.
        assertNull(resolver.query(Uri.parse(BASE + "sql"), null, "SELECT nothing FROM nowhere", null, null));
        ContentValues bad = new ContentValues();
        bad.put("sql", "DELETE FROM nowhere");
        assertEquals(0, resolver.update(Uri.parse(BASE + "sql"), bad, null, null));
    }

    @Test
    public void listsFollowInstancesIndexesPastEventsAndFilters() {
        String[] name = cols("Events.Name AS Name");
        String events = BASE + "datatypelist/%s/datatype/2/index/%s";
        // Instance 2 at index 0 yields only Watch Party, and instance 3 yields no rows under the
        // same Instances join filter.
        assertEquals(Arrays.asList("Watch Party"), column(String.format(events, 2, 0), name, "Instances._id IS NOT NULL", null, "Name"));
        assertEquals(0, column(String.format(events, 3, 0), name, "Instances._id IS NOT NULL", null, "Name").size());
        // Children naming their parent in <parent type>ID
        assertEquals(Arrays.asList("Team Scarf"), column(BASE + "datatypelistforparent/1/datatype/7/index/0/parenttype/6/parent/2",
                cols("VendorItems.Name AS Name"), null, null, "Name"));
        // Parent type 3 is the type whose rows the earlier datatype 3 query read as Items; events
        // linked to item 1 come back in _id order.
        assertEquals(Arrays.asList("Kickoff Game", "Watch Party"), column(BASE + "datatypelistforparent/1/datatype/2/index/0/parenttype/3/parent/1",
                name, null, "Events._id", "Name"));
        // Events of a time interval that have the item as a participant
        assertEquals(Arrays.asList("Fan Rally"), column(BASE + "timespanforparent/1/datatype/2/0/interval/2/3/parent/2", name, null, null, "Name"));
        // Past events come back when HidePastEvents is not 1
        setFlags("HidePastEvents", 0);
        // At index 1 with HidePastEvents set to 0, Last Season Final is included after the other
        // two events.
        assertEquals(Arrays.asList("Kickoff Game", "Fan Rally", "Last Season Final"), column(String.format(events, 1, 1), name, null, "Events._id", "Name"));
        // The Favorites listing filter keeps the favorite rows only
        setFlags("EventListingFilter", 1);
        // HidePastEvents is still 0 here, so the favorites filter alone cuts the three rows down
        // to Kickoff Game.
        assertEquals(Arrays.asList("Kickoff Game"), column(String.format(events, 1, 1), name, null, null, "Name"));
        // Lists select by ListNumber
        assertEquals(Arrays.asList("Underground"), column(BASE + "datatypelist/1/datatype/80/index/2", cols("Lists.Name AS Name"), null, null, "Name"));
    }

    @Test
    public void itemInfoFlagMovesEventImagesAndLinksToTheItem() {
        // With EventDetailFlags at 1, event links and images come from the related item (Team A
        // website, team_a.png); setting it back to 0 restores event1.png.
        setFlags("EventDetailFlags", 1);
        assertEquals(Arrays.asList("Team A website"), column(BASE + "links/1/type/2", cols("Links.Name AS Name"), null, null, "Name"));
        assertEquals(Arrays.asList("team_a.png"), column(BASE + "datatypelist/1/datatype/2/index/1", cols("Images.FileName AS F"),
                "Events._id = 1", null, "F"));
        setFlags("EventDetailFlags", 0);
        assertEquals(Arrays.asList("event1.png"), column(BASE + "datatypelist/1/datatype/2/index/1", cols("Images.FileName AS F"),
                "Events._id = 1", null, "F"));
    }

    @Test
    public void menusKeepActiveRowsOfTheInstance() {
        String[] menu = res.getStringArray(R.array.menuitems_projection);
        // Instance 2's top menu includes Watch Party, which the instance 1 sliding menu below must
        // not show.
        assertTrue(column(uri(R.string.menuitems_submenu_uri, 2, 0), menu, null, "SortId", "Name").contains("Watch Party"));
        List<String> sliding = column(BASE + "menuitemssliding/1", menu, null, "MenuItems._id", "Name");
        // The sliding menu mixes levels: Team A and Burger Stand appear beside top-level rows,
        // while inactive rows such as Retired Page and Closed Stand stay out.
        assertTrue(sliding.containsAll(Arrays.asList("Schedule", "Kids Zone", "Team A", "Burger Stand")));
        assertFalse(sliding.contains("Watch Party") || sliding.contains("Retired Page") || sliding.contains("Closed Stand"));
    }
}
