/*
 * Exposes the app's event database as an Android ContentProvider, turning content URIs into SQL. A
 * UriMatcher built once in onCreate maps resource-defined paths to UriType values. query, insert,
 * update and delete switch on that type to pick tables, joins and WHERE clauses, reading ids and
 * filter values from fixed path segment positions. Before touching the database, query and each
 * write method re-read the configured database name and replace the shared DatabaseHelper when it
 * no longer matches. Those methods are synchronized on the provider, and applyBatch runs a list of
 * operations in one transaction by calling back into them.
 */
package com.obvavia.nfllondon.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.database.DatabaseHelper;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.ShareOption;
import com.obvavia.nfllondon.types.ListingFilter;
import com.obvavia.nfllondon.types.DetailFlag;
import com.obvavia.nfllondon.types.UriType;
import com.obvavia.nfllondon.types.FeatureFlag;
import com.obvavia.nfllondon.utils.LogUtils;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.QueryHelper;
import com.obvavia.nfllondon.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds one mutable DatabaseHelper that any synchronized data method may swap. onCreate and
 * getType are not synchronized: onCreate runs before the data methods, and getType reads only the
 * matcher.
 */
public class EventContentProvider extends ContentProvider {

    /**
     * Log tag built by LogUtils from the class, used by the logging in query, insert, delete and
     * update.
     */
    private static final String TAG = LogUtils.makeTag(EventContentProvider.class);
    /**
     * Built once in onCreate and only read afterwards. query, getType, insert, delete and update
     * each call match on it and convert the code with UriType.fromCode.
     */
    private UriMatcher uriMatcher;
    /**
     * Replaced, after the old one is closed, whenever the configured name plus the .sqlite suffix
     * differs from getDatabaseFileName(), ignoring case. Example: a configured name of guide is
     * compared against guide.sqlite.
     */
    private DatabaseHelper dbHelper;

    /**
     * Reads the path strings from the app's resources and the current database name once at start.
     * Later calls reach the database only through dbHelper, after each has checked the name again.
     */
    @Override
    public boolean onCreate() {

        // Create and initialize URI matcher.
        uriMatcher = buildUriMatcher(getContext().getResources());

        // Get the DB filename for the database helper.
        String databaseFileName = AppSettings.getDatabaseName(getContext());

        // Create our database helper
        dbHelper = new DatabaseHelper(getContext(), databaseFileName);

        // Returning true reports that the provider loaded. A later change of database name is
        // handled by the data methods, not here.
        return true;
    }

    /**
     * Registers every pattern under the same authority string, with the paths taken from string
     * resources, so the set of matchable URIs follows those resources. Each pattern's code is the
     * ordinal() of a UriType constant, and callers turn match results back with UriType.fromCode,
     * so the two must agree if the enum order changes.
     */
    private UriMatcher buildUriMatcher(Resources resources) {
        // A URI that fits none of the patterns makes match() return UriMatcher.NO_MATCH (-1), the
        // root value given here.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // All patterns share this authority, so a URI with a different authority matches none of
        // them.
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.ads_path), UriType.Ads.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.assets_path), UriType.Assets.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.asset_path), UriType.Asset.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.data_type_list_path), UriType.DataTypeList.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.data_type_list_for_parent_path), UriType.DataTypeListForParent.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.data_type_embedded_list_path), UriType.DataTypeListEmbedded.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.detail_content_controls_path), UriType.DetailContentControls.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.event_info_path), UriType.EventInfo.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.event_path), UriType.Event.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.event_w_item_info_path), UriType.EventWithItemInfo.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.featured_path), UriType.Featured.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.feedinator_path), UriType.Feedinator.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.feeds_path), UriType.Feeds.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.feed_type_path), UriType.FeedType.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.generic_list_item_path), UriType.GenericListItem.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.instances_path), UriType.Instances.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.instance_path), UriType.Instance.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.item_path), UriType.Item.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.links_path), UriType.Links.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.locations_path), UriType.Locations.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.menuitems_path), UriType.MenuItems.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.menuitems_submenu_path), UriType.MenuItemsSubMenu.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.menuitems_sliding_path), UriType.MenuItemsSliding.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.note_path), UriType.Note.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.push_topic_path), UriType.PushMessageTopics.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.scavenger_list_path), UriType.ScavengerList.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.scavenger_item_path), UriType.ScavengerItem.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.settings_path), UriType.Settings.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.sponsor_path), UriType.Sponsor.ordinal());
        // The Sql pattern is served by query, which takes a raw statement in the selection
        // argument, and by update, which takes a statement in the sql value. insert and delete
        // have no case for it and throw.
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.sql_path), UriType.Sql.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.stories_path), UriType.Stories.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.story_path), UriType.Story.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.subitem_path), UriType.SubItem.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.ticker_path), UriType.Ticker.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.tiled_map_path), UriType.TiledMap.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.tiled_map_annotations_path), UriType.TiledMapAnnotations.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.tiled_map_flags_path), UriType.TiledMapFlags.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.tiled_map_layers_path), UriType.TiledMapLayers.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.tiled_map_layer_path), UriType.TiledMapLayer.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.tiled_map_search_path), UriType.TiledMapSearch.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.time_intervals_path), UriType.TimeIntervals.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.timespan_path), UriType.Timespan.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.timespan_for_parent_path), UriType.TimespanForParent.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.userdata_path), UriType.UserData.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.userdata_totals_path), UriType.UserDataTotals.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.vendor_path), UriType.Vendor.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.vendor_item_path), UriType.VendorItem.ordinal());
        matcher.addURI("com.obvavia.nfllondon", resources.getString(R.string.weather_path), UriType.Weather.ordinal());

        return matcher;
    }

    /**
     * Builds a SELECT through SQLiteQueryBuilder: each URI type sets the FROM text, often a chain
     * of joins, plus an appended WHERE that the builder ANDs with the caller's selection.
     * Projection, selectionArgs and sortOrder pass straight to the builder, except for the Sql
     * type. Integer.valueOf on a non-numeric segment throws NumberFormatException, and a URI type
     * with no case here reaches the default branch and throws IllegalArgumentException.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Arrays.toString prints null for a null projection, which asks the builder for all
        // columns.
        Log.v(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projection) + ")");

        // Initialize the query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Determine which context should be queried
        final UriType uriType = UriType.fromCode(uriMatcher.match(uri));

        // Get latest database filename
        final String databaseFileName = AppSettings.getDatabaseName(getContext());

        // Get latest settings
        final AppSettings settings = AppSettings.getSettings(getContext(), databaseFileName);

        // Check to see if the database file used by the db helper needs to be reloaded
        if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", databaseFileName))) {
            // Close the current database
            dbHelper.close();

            // Create a new database helper to read from the proper database
            dbHelper = new DatabaseHelper(getContext(), databaseFileName);
        }

        // Get a readable reference to the database
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Ends up null only when the Sql branch catches an exception. The other branches either
        // assign the builder's result or throw.
        Cursor c;

        // Shared scratch builder. Only one switch case runs per call, so each case that uses it
        // starts from empty. The Links case clears it with setLength(0) to reuse it for the WHERE
        // text after the FROM text.
        final StringBuilder sb = new StringBuilder();

        // For the Sql type the selection argument is the whole SQL statement, and projection,
        // selectionArgs and sortOrder are not used.
        if (uriType == UriType.Sql) {
            // Simply run the where clause against the database.
            try {
                // Bind arguments are null here, so the statement has to carry its values inline.
                c = db.rawQuery(selection, null);
            } catch (Exception ex) {
                LogUtils.logError(TAG, ex.getMessage());
                // On failure the error is logged and a null cursor is returned. The notification
                // step below is skipped for null.
                c = null;
            }

        } else {
            // Some other sort of query. Need some setup work

            String table;

            // Assigned only in the three data-type-list cases, where it feeds both the instance
            // WHERE clause and the listing filter joins.
            int instanceId;

            // Each case calls setTables before any appendWhere. Stories, Settings, the scavenger
            // types, PushMessageTopics and Assets append no WHERE, so only the caller's selection
            // filters their rows.
            switch (uriType) {
                // Reads the instance id from segment 1, the data type code from segment 3 and the
                // data type index from segment 5; the parent forms also read segments 7 and 9. The
                // FROM text starts with the requested type's table and grows one join at a time,
                // so the order of the appends below is the order of joins in the SQL.
                case DataTypeList:
                case DataTypeListForParent:
                case DataTypeListEmbedded: {
                    // Get the event instance id being requested
                    instanceId = Integer.valueOf(uri.getPathSegments().get(1));

                    // Get the data type being requested
                    DataType dataTypeRequested = DataType.fromCode(Integer.valueOf(uri.getPathSegments().get(3)));

                    // Get the data type index being requested
                    int dataTypeIndexRequested = Integer.valueOf(uri.getPathSegments().get(5));

                    // The table to be returned will correspond to the data type requested
                    table = QueryHelper.getTableName(dataTypeRequested);

                    // The default data type for image association purposes is the data type request above (this might change to the item info item if the detail setting is enabled)
                    DataType imageAssociationDataType = dataTypeRequested;

                    // The table whose images are joined
                    String imageAssociationTable = table;

                    // Begin building join statement
                    StringBuilder joinStatement = new StringBuilder(table);

                    // Get the item info detail setting. Only applies to events.
                    boolean useItemInfo = (dataTypeRequested == DataType.Event && AppSettings.isDetailFlagSet(dataTypeRequested, dataTypeIndexRequested, DetailFlag.UseItemInfo));

                    // If item info is being used, change the data type for image association purposes to item
                    if (useItemInfo) {
                        // Reached only for an Event request whose index has the UseItemInfo detail
                        // flag. From here on, images come from the joined Items rows instead of
                        // the Events rows.
                        imageAssociationDataType = DataType.Item;

                        // Take the images from the item table
                        imageAssociationTable = QueryHelper.getTableName(imageAssociationDataType);

                        // Add join to participants and items table
                        joinStatement.append(" JOIN Participants ON Events._id = Participants.EventID");
                        // These are inner joins. An event without a Participants row linking it to
                        // an Items row drops out of the result. An event with several participants
                        // yields one row per participant.
                        joinStatement.append(" JOIN Items ON Participants.ItemID = Items._id");
                    }

                    // Stays 0, with parentDataTypeRequested left as None, for a plain
                    // DataTypeList. The parent forms overwrite both from segments 7 and 9.
                    int parentDataTypeIndex = 0;

                    // Assume for now, the parent data type is none
                    DataType parentDataTypeRequested = DataType.None;

                    // If this DataTypeListForParent, get data type of parent and relational data type index
                    if (uriType == UriType.DataTypeListForParent || uriType == UriType.DataTypeListEmbedded) {
                        // Get Data Type of Parent
                        parentDataTypeRequested = DataType.fromCode(Integer.valueOf(uri.getPathSegments().get(7)));

                        // Get Data Type Index of Parent
                        parentDataTypeIndex = Integer.valueOf(uri.getPathSegments().get(9));
                    }

                    // The LEFT JOIN keeps rows that have no image. The IsDefault = 1 condition
                    // restricts the match to default associations, so a parent gets one image row
                    // per default association it has.
                    joinStatement.append(" LEFT JOIN ImageAssociations ON ");
                    joinStatement.append(imageAssociationTable);
                    joinStatement.append("._id = ImageAssociations.ParentId");
                    joinStatement.append(" AND ImageAssociations.ParentType = ");
                    // StringBuilder.append of an enum writes its toString() text into the SQL. The
                    // Featured and Location map joins elsewhere write getCode() instead, and
                    // ParentType is compared with whichever text results.
                    joinStatement.append(imageAssociationDataType);
                    joinStatement.append(" AND ImageAssociations.IsDefault = 1");

                    joinStatement.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    // Data type joins are added for every plain DataTypeList request. For the
                    // parent and embedded forms they are added only when the type is Event.
                    if (uriType == UriType.DataTypeList || dataTypeRequested == DataType.Event) {
                        joinStatement.append(QueryHelper.getDataTypeJoins(dataTypeRequested));
                    }

                    // All three flags are looked up for the requested type and index. If none is
                    // set, no UserData join is made and the UserDataTotals check below is skipped
                    // as well.
                    Boolean favoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.FavoritesEnabled);
                    Boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.RatingsEnabled);
                    Boolean votesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.VotesEnabled);

                    // UserData columns needed?
                    if (favoritesEnabled || ratingsEnabled || votesEnabled) {
                        // Keyed on the requested table's _id and type even when images come from
                        // Items, so user data stays attached to the listed rows.
                        joinStatement.append(" LEFT JOIN UserData ON ");
                        joinStatement.append(table);
                        joinStatement.append("._id = UserData.ParentId");
                        joinStatement.append(" AND UserData.ParentType = ");
                        joinStatement.append(dataTypeRequested);

                        // UserDataTotals columns needed?
                        Boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.TotalFavoritesEnabled);
                        Boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.AvgRatingEnabled);
                        Boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.TotalVotesEnabled);

                        // Totals are joined only inside the UserData branch. With favorites,
                        // ratings and votes all off, a set total flag adds nothing.
                        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
                            joinStatement.append(" LEFT JOIN UserDataTotals ON ");
                            joinStatement.append(table);
                            joinStatement.append("._id = UserDataTotals.ParentID");
                            joinStatement.append(" AND UserDataTotals.ParentType = ");
                            joinStatement.append(dataTypeRequested);
                        }
                    }
                    // Append the joins required by the listing filter
                    if (uriType != UriType.DataTypeListEmbedded)
                        joinStatement.append(QueryHelper.getListingFilterJoins(ListingFilter.fromSettings(settings, dataTypeRequested, dataTypeIndexRequested), dataTypeRequested, table, instanceId));

                    // Listing filter joins were skipped above only for the embedded form. Both
                    // parent forms take their parent joins from QueryHelper for the child and
                    // parent types.
                    if (uriType == UriType.DataTypeListForParent || uriType == UriType.DataTypeListEmbedded)
                        joinStatement.append(QueryHelper.getParentJoins(dataTypeRequested, parentDataTypeRequested));

                    // Set the table for the query to the joins
                    qb.setTables(joinStatement.toString());

                    // Where clause should limit rows by only getting active instances
                    StringBuilder whereClause = new StringBuilder();

                    // The parent forms are filtered by the parent relation and get no instance
                    // clause from this method. The plain list is filtered by instance instead.
                    if (uriType == UriType.DataTypeListForParent || uriType == UriType.DataTypeListEmbedded) {
                        whereClause.append(QueryHelper.getParentWhere(dataTypeRequested, parentDataTypeRequested, parentDataTypeIndex));
                    } else {
                        // Keeps rows whose Instances columns are NULL, plus rows of the requested
                        // instance while it is active. Example: instance 4 gives (Instances._id IS
                        // NULL OR (Instances.Active=1 AND Instances._id = 4)). The clause names
                        // Instances, so that table has to be part of the FROM text built above.
                        whereClause.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ");
                        whereClause.append(instanceId);
                        whereClause.append("))");
                    }

                    // Check if data type index specified?
                    if (dataTypeIndexRequested > 0) {
                        // The length check keeps the clause well formed if the parent WHERE came
                        // back empty.
                        if (whereClause.length() != 0) whereClause.append(" AND ");

                        // Lists are filtered by ListNumber and every other type by DataTypeIndex.
                        // Example: type List with index 3 appends (<table>.ListNumber = 3). An
                        // index of 0 or below adds no filter, so rows of all indexes are returned.
                        whereClause.append(String.format("(%1$s.%2$s = ", table, (dataTypeRequested == DataType.List ? "ListNumber" : "DataTypeIndex")));
                        whereClause.append(dataTypeIndexRequested);
                        whereClause.append(")");
                    }

                    // If event, exclude any events in the past
                    if (dataTypeRequested == DataType.Event) {
                        // The setting has to be exactly 1. A missing setting reads as -1, which
                        // leaves past events shown.
                        Boolean hidePastEvents = settings.getInt("HidePastEvents", -1) == 1;

                        // The cutoff is the current time in whole seconds minus the interval,
                        // which defaults to 86400 seconds. Example: a clock of 1,000,000 seconds
                        // and the default interval give Events.StartDate > 913600. An event that
                        // started less than a day ago therefore still shows.
                        if (hidePastEvents) {
                            // Get current date
                            Date currentDate = new Date();

                            // Get the current time to the second
                            int currentUTCTime = (int) (currentDate.getTime() / 1000);

                            // Get hidden interval from settings
                            int hiddenInterval = settings.getInt("HidePastEventsInterval", 86400);

                            // Subtract the hidden interval
                            currentUTCTime -= hiddenInterval;

                            if (whereClause.length() > 0) whereClause.append(" AND ");

                            whereClause.append("Events.StartDate > ");
                            whereClause.append("" + Integer.toString(currentUTCTime));
                        }
                    }

                    // The whole clause goes in through a single appendWhere, and the builder
                    // combines it with the caller's selection using AND.
                    qb.appendWhere(whereClause.toString());

                    break;
                }

                // The inner join drops locations whose InstanceID has no Instances row. Rows for
                // instance 0 are returned alongside those of the active instance in segment 1.
                case Locations:
                    qb.setTables("Locations JOIN Instances ON Locations.InstanceID = Instances._id");

                    sb.append("Instances.Active = 1 AND (Instances._id = 0 OR Instances._id = ");
                    sb.append(uri.getPathSegments().get(1));
                    sb.append(")");

                    qb.appendWhere(sb.toString());
                    break;

                // Inner joins through Feeds to FeedTypes, so a cached story appears only if its
                // feed and feed type rows exist. Segment 1 is the StoryCache row id.
                case Story:
                    qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
                    qb.appendWhere("StoryCache._id=" + uri.getPathSegments().get(1));
                    break;

                // Same joins as a single story, but with no WHERE of its own, so the caller's
                // selection alone narrows the rows.
                case Stories:
                    qb.setTables("StoryCache JOIN Feeds ON StoryCache.FeedID = Feeds._id JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
                    break;

                // Reads the StoryCache rows of one fixed feed id, with no joins and no path
                // segments.
                case Ticker:
                    qb.setTables("StoryCache");
                    qb.appendWhere("StoryCache.FeedID = " + 25261);
                    break;

                // Segment 3 gives the FeedTypes.Type value; segment 1 is not read here.
                case Feeds:
                    qb.setTables("Feeds JOIN FeedTypes ON Feeds.FeedTypeID = FeedTypes._id");
                    qb.appendWhere("FeedTypes.Type = " + uri.getPathSegments().get(3));
                    break;

                // Unlike Feeds, this case takes the type value from segment 1.
                case FeedType:
                    qb.setTables("FeedTypes");
                    qb.appendWhere("Type = " + uri.getPathSegments().get(1));
                    break;

                case Feedinator:
                    qb.setTables("FeedinatorFeeds");
                    qb.appendWhere("");
                    break;

                // Only active instances are listed; inactive rows are hidden from callers of this
                // type.
                case Instances:
                    qb.setTables("Instances");
                    qb.appendWhere("Active=1");
                    break;

                // Returns the instance in segment 1 only while it is active, so an inactive id
                // gives an empty cursor.
                case Instance:
                    qb.setTables("Instances");
                    qb.appendWhere("Active=1 AND _id=" + uri.getPathSegments().get(1));
                    break;

                // The whole Settings table, with no filter built in.
                case Settings:
                    qb.setTables("Settings");
                    break;

                // Both scavenger types read the same joined rows. The LEFT JOIN keeps items
                // without a ScavCompletes row, and their completion columns come back NULL.
                // Inserts, by contrast, send ScavengerList to ScavengerItems and ScavengerItem to
                // ScavCompletes.
                case ScavengerList:
                case ScavengerItem:
                    qb.setTables("ScavengerItems LEFT JOIN ScavCompletes ON ScavengerItems._id = ScavCompletes.ParentID");
                    break;

                // Ads for the instance in segment 1 plus those stored for instance 0.
                case Ads:
                    table = "Ads";

                    qb.setTables(table);
                    qb.appendWhere("Ads.InstanceID = " + uri.getPathSegments().get(1) + " OR Ads.InstanceID = 0");
                    break;

                // Unlike the list joins, ParentType here is written as
                // DataType.FeaturedContent.getCode(). Rows for instance 0 or for the instance in
                // segment 1 are returned, each with its default image if one exists.
                case Featured:
                    sb.append("Featured");
                    sb.append(" LEFT JOIN ImageAssociations ON Featured._id = ImageAssociations.ParentId");
                    sb.append(" AND ImageAssociations.ParentType = ");
                    sb.append(DataType.FeaturedContent.getCode());
                    sb.append(" AND ImageAssociations.IsDefault = 1");

                    sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    qb.setTables(sb.toString());
                    qb.appendWhere("(Featured.InstanceID = " + uri.getPathSegments().get(1) + " OR Featured.InstanceID = 0)");
                    break;

                // Returns a single event by the id in segment 1. With EventWithItemInfo, table
                // becomes Items so the image join reads the participating item's images. User
                // data, notes and the WHERE clause stay keyed on Events.
                case Event:
                case EventWithItemInfo: {
                    DataType dataType = DataType.Event;

                    // The item info path uses item information in place of the event
                    boolean useItemInfo = uriType == UriType.EventWithItemInfo;

                    // The table to be returned will correspond to the data type requested
                    table = "Events";

                    // The default data type for image association purposes is the data type request above
                    DataType defaultDataType = dataType;

                    // With item info, images are taken from the participating item
                    if (useItemInfo) {
                        // Switch the table to the name of the item table
                        table = "Items";

                        // Switch default data type
                        defaultDataType = DataType.Item;

                        // Begin building join statement
                        sb.append("Events");
                        // These are inner joins. An event with no participant item returns no row
                        // on the item-info path, and an event with several participants returns
                        // one row per item.
                        sb.append(" JOIN Participants ON Events._id = Participants.EventID");
                        sb.append(" JOIN Items ON Participants.ItemID = Items._id");
                    } else sb.append(table);

                    // table is Events or Items here, matching defaultDataType, so the image parent
                    // id and parent type refer to the same row.
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(table);
                    sb.append("._id = ImageAssociations.ParentId");
                    sb.append(" AND ImageAssociations.ParentType = ");
                    sb.append(defaultDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1");

                    sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    // Inner joins to Locations and Instances, so an event whose location or
                    // instance row is missing returns nothing. The instance's Active flag is not
                    // checked here.
                    sb.append(" JOIN Locations ON Events.LocationID = Locations._id");

                    sb.append(" JOIN Instances on Locations.InstanceID = Instances._id");

                    // Feature and share options are read for data type index 0 rather than a
                    // specific index, so one setting covers every single-event view.
                    Boolean favoritesEnabled = AppSettings.isFeatureEnabled(dataType, 0, FeatureFlag.FavoritesEnabled);
                    Boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataType, 0, FeatureFlag.RatingsEnabled);
                    Boolean votesEnabled = AppSettings.isFeatureEnabled(dataType, 0, FeatureFlag.VotesEnabled);

                    // If necessary, join to user data for favorites/ratings
                    if (favoritesEnabled || ratingsEnabled || votesEnabled) {
                        // Keyed on Events even on the item-info path, so ratings and favorites
                        // stay tied to the event rather than the item.
                        sb.append(" LEFT JOIN UserData ON ");
                        sb.append("Events");
                        sb.append("._id = UserData.ParentId");
                        sb.append(" AND UserData.ParentType = ");
                        sb.append(dataType);

                        // UserDataTotals columns needed?
                        Boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataType, 0, FeatureFlag.TotalFavoritesEnabled);
                        Boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataType, 0, FeatureFlag.AvgRatingEnabled);
                        Boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataType, 0, FeatureFlag.TotalVotesEnabled);

                        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            sb.append("Events");
                            sb.append("._id = UserDataTotals.ParentId");
                            sb.append(" AND UserDataTotals.ParentType = ");
                            sb.append(dataType);
                        }
                    }

                    // Notes are joined only when the UseNotes share option is on for events at
                    // index 0.
                    Boolean useNotesEnabled = AppSettings.isShareOptionEnabled(dataType, 0, ShareOption.UseNotes);

                    if (useNotesEnabled) {
                        sb.append(" LEFT JOIN Notes ON ");
                        sb.append("Events");
                        sb.append("._id = Notes.ParentID");
                        sb.append(" AND Notes.ParentType = ");
                        sb.append(dataType);
                    }

                    // Join maps
                    sb.append(" LEFT JOIN MapAnnotations ON ");
                    // Map annotations attach to the event's location, with ParentType written as
                    // DataType.Location.getCode(). The left joins keep events that have no
                    // annotation, layer or map.
                    sb.append("Locations");
                    sb.append("._id = MapAnnotations.ParentId");
                    sb.append(" AND MapAnnotations.ParentType = ");
                    sb.append(DataType.Location.getCode());
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");

                    sb.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

                    qb.setTables(sb.toString());

                    // Segment 1 is compared with Events._id on both the plain and the item-info
                    // path.
                    qb.appendWhere("Events._id=" + uri.getPathSegments().get(1));
                    break;
                }

                // All three menu types read the active MenuItems rows of instance 0 and of the
                // instance in segment 1. They differ only in how ParentMenuItemID narrows those
                // rows.
                case MenuItems:
                case MenuItemsSubMenu:
                case MenuItemsSliding:
                    table = "MenuItems";

                    qb.setTables(table);

                    sb.append("Active = 1");
                    sb.append(" AND (InstanceID = 0 OR InstanceID = ");
                    sb.append(uri.getPathSegments().get(1));

                    sb.append(")");

                    // The submenu type returns the children of the parent menu item id in segment
                    // 3.
                    if (uriType == UriType.MenuItemsSubMenu) {
                        sb.append(" AND ParentMenuItemID = ");
                        sb.append(uri.getPathSegments().get(3));
                    } else if (uriType == UriType.MenuItems) {
                        // For the top level, a parent id stored as 0 or as an empty string counts
                        // as no parent.
                        sb.append(" AND (ParentMenuItemID = 0 OR ParentMenuItemID = '')");
                    } else if (uriType == UriType.MenuItemsSliding) {
                        // As long as the menu item is not a submenu, it is returned even if it has a parentmenuitemid
                        sb.append(" AND NOT (Type == 12 AND (ParentMenuItemID <> 0 AND ParentMenuItemID <> ''))");
                    }

                    // For the sliding type, the NOT clause drops only rows that have Type 12 and a
                    // parent id that is neither 0 nor empty. Example: Type 12 with parent 5 is
                    // dropped, Type 3 with parent 5 stays, and Type 12 with parent 0 stays.
                    qb.appendWhere(sb.toString());
                    break;

                // Looks up maps by the file name in segment 1. sqlEscapeString wraps the name in
                // single quotes and doubles any quote inside, so it's.map becomes 'it''s.map'.
                case TiledMap:
                    table = "Maps";

                    qb.setTables(table);
                    qb.appendWhere("FileName = " + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(1)));
                    break;

                // Searches annotation names inside the map whose id is in segment 1, using the
                // trimmed text of segment 3. The inner joins keep only annotations whose layer and
                // map exist.
                case TiledMapSearch: {
                    qb.setTables(sb.append("MapAnnotations")
                            .append(" JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id")
                            .append(" JOIN Maps ON MapLayers.MapID = Maps._id").toString());

                    // Escape the search text, then drop the surrounding quotes added by the escaping
                    String escapedSearch = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(3).trim());
                    // Example: the text it's becomes 'it''s' after escaping and it''s after the
                    // substring, which gives MapAnnotations.Name LIKE '%it''s%'. The % and _
                    // characters are not escaped, so they still act as LIKE wildcards.
                    String searchText = escapedSearch.substring(1, escapedSearch.length() - 1);

                    // SQLite's LIKE ignores case for ASCII letters by default, so a search for
                    // GATE also matches Gate.
                    qb.appendWhere("Maps._id = " + uri.getPathSegments().get(1) + " AND MapAnnotations.Name LIKE '%" + searchText + "%'");
                    break;
                }

                // Returns all time intervals of the instance in segment 1, with no join to
                // Instances and no Active check.
                case TimeIntervals:
                    table = "TimeIntervals";

                    qb.setTables(table);
                    qb.appendWhere("TimeIntervals.InstanceId = " + uri.getPathSegments().get(1));

                    break;

                // Reads the instance id from segment 1, the event data type index from segment 4
                // and the time interval id from segment 6. The parent form adds the parent type
                // and index from segments 7 and 9. The events returned are those of one interval.
                case Timespan:
                case TimespanForParent: {
                    // The instance segment is kept as text and inserted into the WHERE clause
                    // without being parsed.
                    String instanceIdSegment = uri.getPathSegments().get(1);
                    int dataTypeIndex = Integer.valueOf(uri.getPathSegments().get(4));
                    String timeIntervalId = uri.getPathSegments().get(6);

                    DataType parentDataType = DataType.None;
                    int parentDataTypeIndex = 0;

                    if (uriType == UriType.TimespanForParent) {
                        parentDataType = DataType.fromCode(Integer.valueOf(uri.getPathSegments().get(7)));
                        parentDataTypeIndex = Integer.valueOf(uri.getPathSegments().get(9));
                    }

                    // An event belongs to an interval when it starts at or after the interval's
                    // start and before its end. Example: an interval from 100 to 200 takes events
                    // starting at 100 and at 199, but not one starting at 200.
                    sb.append("TimeIntervals LEFT JOIN Events ON Events.StartDate >= TimeIntervals.StartDate AND Events.StartDate < TimeIntervals.EndDate");

                    // Uses the UseItemInfo flag for the requested index and adds the same
                    // Participants and Items inner joins as the list query.
                    if (AppSettings.isDetailFlagSet(DataType.Event, dataTypeIndex, DetailFlag.UseItemInfo)) {
                        sb.append(" JOIN Participants ON Events._id = Participants.EventID JOIN Items ON Participants.ItemID = Items._id");
                    }

                    // Event joins are added to every timespan request, regardless of feature
                    // flags.
                    sb.append(QueryHelper.getDataTypeJoins(DataType.Event));
                    // Unlike the list query, UserData is joined unconditionally, and its
                    // ParentType is written with getCode() instead of the enum's text.
                    sb.append(" LEFT JOIN UserData ON Events._id = UserData.ParentId AND UserData.ParentType = ");
                    sb.append(DataType.Event.getCode());

                    if (uriType == UriType.TimespanForParent) {
                        sb.append(QueryHelper.getParentJoins(DataType.Event, parentDataType));
                    }

                    qb.setTables(sb.toString());

                    // Uses the same instance rule as the list query, with the instance id inserted
                    // as text.
                    StringBuilder whereClause = new StringBuilder();
                    whereClause.append("(Instances._id IS NULL OR (Instances.Active=1 AND Instances._id = ");
                    whereClause.append(instanceIdSegment);
                    whereClause.append("))");

                    if (dataTypeIndex > 0) {
                        whereClause.append(" AND Events.DataTypeIndex = ");
                        whereClause.append(dataTypeIndex);
                    }

                    // The interval id from segment 6 narrows the result to that one interval.
                    whereClause.append(" AND TimeIntervals._id = ");
                    whereClause.append(timeIntervalId);

                    // The parent form narrows the rows further with the parent clause, and unlike
                    // the list query it keeps the instance clause as well.
                    if (uriType == UriType.TimespanForParent) {
                        whereClause.append(" AND ").append(QueryHelper.getParentWhere(DataType.Event, parentDataType, parentDataTypeIndex));
                    }

                    qb.appendWhere(whereClause.toString());
                    break;
                }

                // All push message topics, with no filter of their own.
                case PushMessageTopics:
                    table = "PushMessageTopics";

                    qb.setTables(table);

                    break;

                // Returns the controls for the data type code in segment 1 and the index in
                // segment 3; both segments are needed.
                case DetailContentControls:
                    table = "DetailContentControls";

                    qb.setTables(table);
                    qb.appendWhere("DataType = " + uri.getPathSegments().get(1) + " AND DataTypeIndex = " + uri.getPathSegments().get(3));

                    break;

                // Returns the pins of the map whose id is in segment 1. insert, update and delete
                // work on the same MapPins table.
                case TiledMapFlags:
                    table = "MapPins";

                    qb.setTables(table);
                    qb.appendWhere("MapID = " + uri.getPathSegments().get(1));
                    break;

                // Returns info entries for the instance in segment 1 and for instance 0, either at
                // the top level or under one parent.
                case EventInfo: {
                    table = "EventInfo";

                    qb.setTables(table);

                    sb.append("(EventInfo.InstanceID=0 OR EventInfo.InstanceID=");
                    sb.append(uri.getPathSegments().get(1));
                    sb.append(") AND ");

                    sb.append("EventInfo.ParentEventInfoID");

                    // Parsed only for the comparison below; the original text is what goes into
                    // the SQL. Example: segment 0 gives ParentEventInfoID<1, so rows with parent 0
                    // or a negative parent are returned. Segment 12 gives ParentEventInfoID=12.
                    String parentID = uri.getPathSegments().get(3);

                    // A parent ID below 1 matches every entry whose parent ID is below 1
                    if (Integer.valueOf(parentID) < 1) {
                        sb.append("<1");
                    } else sb.append("=" + parentID);

                    qb.appendWhere(sb.toString());
                    break;
                }

                // Returns the layers of the map whose id is in segment 1. update on this type
                // targets a single layer by _id.
                case TiledMapLayers:
                    table = "MapLayers";

                    qb.setTables(table);
                    qb.appendWhere("MapID = " + uri.getPathSegments().get(1));
                    break;

                // Returns the annotations of the layer whose id is in segment 1.
                case TiledMapAnnotations:
                    table = "MapAnnotations";

                    qb.setTables(table);
                    qb.appendWhere("LayerID = " + uri.getPathSegments().get(1));
                    break;

                // Returns one list row by its id in segment 3. Segment 1 gives the list index,
                // which is used only for the feature and share-option lookups, so different list
                // indexes can enable different joins.
                case GenericListItem: {
                    // Get the data type being requested
                    DataType dataTypeRequested = DataType.List;

                    // Get the data type index being requested
                    int dataTypeIndexRequested = Integer.valueOf(uri.getPathSegments().get(1));

                    // The data type for image association purposes
                    DataType imageAssociationDataType = dataTypeRequested;

                    // The table to be returned will correspond to the data type requested
                    table = "Lists";

                    sb.append(table);
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(table);
                    sb.append("._id = ImageAssociations.ParentId");
                    sb.append(" AND ImageAssociations.ParentType = ");
                    sb.append(imageAssociationDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1");

                    sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    // Follows the same optional UserData, UserDataTotals and Notes pattern as the
                    // list query, with map annotations attached directly to the list row.
                    Boolean favoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.FavoritesEnabled);
                    Boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.RatingsEnabled);
                    Boolean votesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.VotesEnabled);

                    // If necessary, join to user data for favorites/ratings
                    if (favoritesEnabled || ratingsEnabled || votesEnabled) {
                        sb.append(" LEFT JOIN UserData ON ");
                        sb.append(table);
                        sb.append("._id = UserData.ParentId");
                        sb.append(" AND UserData.ParentType = ");
                        sb.append(dataTypeRequested);

                        // UserDataTotals columns needed?
                        Boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.TotalFavoritesEnabled);
                        Boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.AvgRatingEnabled);
                        Boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, dataTypeIndexRequested, FeatureFlag.TotalVotesEnabled);

                        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            sb.append(table);
                            sb.append("._id = UserDataTotals.ParentId");
                            sb.append(" AND UserDataTotals.ParentType = ");
                            sb.append(dataTypeRequested);
                        }
                    }

                    Boolean useNotesEnabled = AppSettings.isShareOptionEnabled(dataTypeRequested, dataTypeIndexRequested, ShareOption.UseNotes);

                    if (useNotesEnabled) {
                        sb.append(" LEFT JOIN Notes ON ");
                        sb.append(table);
                        sb.append("._id = Notes.ParentID");
                        sb.append(" AND Notes.ParentType = ");
                        sb.append(dataTypeRequested);
                    }

                    // Join maps
                    sb.append(" LEFT JOIN MapAnnotations ON ");
                    sb.append(table);
                    sb.append("._id = MapAnnotations.ParentId");
                    sb.append(" AND MapAnnotations.ParentType = ");
                    sb.append(dataTypeRequested);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
                    sb.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

                    qb.setTables(sb.toString());

                    // The index from segment 1 is not part of the WHERE clause, so only the id
                    // selects the row.
                    qb.appendWhere("Lists._id = " + uri.getPathSegments().get(3));
                    break;
                }

                // Uses the same join layout as the list item, applied to Items. The option lookups
                // use index 0, and the row id comes from segment 1.
                case Item: {
                    // Get the data type being requested
                    DataType dataTypeRequested = DataType.Item;

                    // The data type for image association purposes
                    DataType imageAssociationDataType = dataTypeRequested;

                    // The table to be returned will correspond to the data type requested
                    table = "Items";

                    sb.append(table);
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(table);
                    sb.append("._id = ImageAssociations.ParentId");
                    sb.append(" AND ImageAssociations.ParentType = ");
                    sb.append(imageAssociationDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1");

                    sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    // Index 0 means one set of Item flags decides the joins for every single-item
                    // view.
                    Boolean favoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.FavoritesEnabled);
                    Boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.RatingsEnabled);
                    Boolean votesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.VotesEnabled);

                    // If necessary, join to user data for favorites/ratings
                    if (favoritesEnabled || ratingsEnabled || votesEnabled) {
                        sb.append(" LEFT JOIN UserData ON ");
                        sb.append(table);
                        sb.append("._id = UserData.ParentId");
                        sb.append(" AND UserData.ParentType = ");
                        sb.append(dataTypeRequested);

                        // UserDataTotals columns needed?
                        Boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalFavoritesEnabled);
                        Boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.AvgRatingEnabled);
                        Boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalVotesEnabled);

                        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            sb.append(table);
                            sb.append("._id = UserDataTotals.ParentId");
                            sb.append(" AND UserDataTotals.ParentType = ");
                            sb.append(dataTypeRequested);
                        }
                    }

                    Boolean useNotesEnabled = AppSettings.isShareOptionEnabled(dataTypeRequested, 0, ShareOption.UseNotes);

                    if (useNotesEnabled) {
                        sb.append(" LEFT JOIN Notes ON ");
                        sb.append(table);
                        sb.append("._id = Notes.ParentID");
                        sb.append(" AND Notes.ParentType = ");
                        sb.append(dataTypeRequested);
                    }

                    // Join maps
                    sb.append(" LEFT JOIN MapAnnotations ON ");
                    sb.append(table);
                    sb.append("._id = MapAnnotations.ParentId");
                    sb.append(" AND MapAnnotations.ParentType = ");
                    sb.append(dataTypeRequested);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
                    sb.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

                    qb.setTables(sb.toString());

                    // An id with no Items row yields an empty cursor rather than an error.
                    qb.appendWhere("Items._id = " + uri.getPathSegments().get(1));

                    break;
                }

                // Uses the same layout as Item for SubItems, with index-0 options and the row id
                // taken from segment 1.
                case SubItem: {
                    // Get the data type being requested
                    DataType dataTypeRequested = DataType.SubItem;

                    // The data type for image association purposes
                    DataType imageAssociationDataType = dataTypeRequested;

                    // The table to be returned will correspond to the data type requested
                    table = "SubItems";

                    sb.append(table);
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(table);
                    sb.append("._id = ImageAssociations.ParentId");
                    sb.append(" AND ImageAssociations.ParentType = ");
                    sb.append(imageAssociationDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1");

                    sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    Boolean favoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.FavoritesEnabled);
                    Boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.RatingsEnabled);
                    Boolean votesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.VotesEnabled);

                    // If necessary, join to user data for favorites/ratings
                    if (favoritesEnabled || ratingsEnabled || votesEnabled) {
                        sb.append(" LEFT JOIN UserData ON ");
                        sb.append(table);
                        sb.append("._id = UserData.ParentId");
                        sb.append(" AND UserData.ParentType = ");
                        sb.append(dataTypeRequested);

                        // UserDataTotals columns needed?
                        Boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalFavoritesEnabled);
                        Boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.AvgRatingEnabled);
                        Boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalVotesEnabled);

                        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            sb.append(table);
                            sb.append("._id = UserDataTotals.ParentId");
                            sb.append(" AND UserDataTotals.ParentType = ");
                            sb.append(dataTypeRequested);
                        }
                    }

                    Boolean useNotesEnabled = AppSettings.isShareOptionEnabled(dataTypeRequested, 0, ShareOption.UseNotes);

                    if (useNotesEnabled) {
                        sb.append(" LEFT JOIN Notes ON ");
                        sb.append(table);
                        sb.append("._id = Notes.ParentID");
                        sb.append(" AND Notes.ParentType = ");
                        sb.append(dataTypeRequested);
                    }

                    // Join maps
                    sb.append(" LEFT JOIN MapAnnotations ON ");
                    sb.append(table);
                    sb.append("._id = MapAnnotations.ParentId");
                    sb.append(" AND MapAnnotations.ParentType = ");
                    sb.append(dataTypeRequested);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
                    sb.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

                    qb.setTables(sb.toString());

                    qb.appendWhere("SubItems._id = " + uri.getPathSegments().get(1));

                    break;
                }

                // Uses the same layout for Vendors. Images, user data, notes and map annotations
                // are all keyed on Vendors._id with the Vendor type.
                case Vendor: {
                    // Get the data type being requested
                    DataType dataTypeRequested = DataType.Vendor;

                    // The data type for image association purposes
                    DataType imageAssociationDataType = dataTypeRequested;

                    // The table to be returned will correspond to the data type requested
                    table = "Vendors";

                    sb.append(table);
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(table);
                    sb.append("._id = ImageAssociations.ParentId");
                    sb.append(" AND ImageAssociations.ParentType = ");
                    sb.append(imageAssociationDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1");

                    sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    Boolean favoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.FavoritesEnabled);
                    Boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.RatingsEnabled);
                    Boolean votesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.VotesEnabled);

                    // If necessary, join to user data for favorites/ratings
                    if (favoritesEnabled || ratingsEnabled || votesEnabled) {
                        sb.append(" LEFT JOIN UserData ON ");
                        sb.append(table);
                        sb.append("._id = UserData.ParentId");
                        sb.append(" AND UserData.ParentType = ");
                        sb.append(dataTypeRequested);

                        // UserDataTotals columns needed?
                        Boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalFavoritesEnabled);
                        Boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.AvgRatingEnabled);
                        Boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalVotesEnabled);

                        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            sb.append(table);
                            sb.append("._id = UserDataTotals.ParentId");
                            sb.append(" AND UserDataTotals.ParentType = ");
                            sb.append(dataTypeRequested);
                        }
                    }

                    Boolean useNotesEnabled = AppSettings.isShareOptionEnabled(dataTypeRequested, 0, ShareOption.UseNotes);

                    if (useNotesEnabled) {
                        sb.append(" LEFT JOIN Notes ON ");
                        sb.append(table);
                        sb.append("._id = Notes.ParentID");
                        sb.append(" AND Notes.ParentType = ");
                        sb.append(dataTypeRequested);
                    }

                    // Join maps
                    sb.append(" LEFT JOIN MapAnnotations ON ");
                    sb.append(table);
                    sb.append("._id = MapAnnotations.ParentId");
                    sb.append(" AND MapAnnotations.ParentType = ");
                    sb.append(dataTypeRequested);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
                    sb.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

                    qb.setTables(sb.toString());

                    qb.appendWhere("Vendors._id = " + uri.getPathSegments().get(1));

                    break;
                }
                // Uses the same layout for VendorItems, keyed on VendorItems._id.
                case VendorItem: {
                    // Get the data type being requested
                    DataType dataTypeRequested = DataType.VendorItem;

                    // The data type for image association purposes
                    DataType imageAssociationDataType = dataTypeRequested;

                    // The table to be returned will correspond to the data type requested
                    table = "VendorItems";

                    sb.append(table);
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(table);
                    sb.append("._id = ImageAssociations.ParentId");
                    sb.append(" AND ImageAssociations.ParentType = ");
                    sb.append(imageAssociationDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1");

                    sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    Boolean favoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.FavoritesEnabled);
                    Boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.RatingsEnabled);
                    Boolean votesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.VotesEnabled);

                    // If necessary, join to user data for favorites/ratings
                    if (favoritesEnabled || ratingsEnabled || votesEnabled) {
                        sb.append(" LEFT JOIN UserData ON ");
                        sb.append(table);
                        sb.append("._id = UserData.ParentId");
                        sb.append(" AND UserData.ParentType = ");
                        sb.append(dataTypeRequested);

                        // UserDataTotals columns needed?
                        Boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalFavoritesEnabled);
                        Boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.AvgRatingEnabled);
                        Boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalVotesEnabled);

                        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            sb.append(table);
                            sb.append("._id = UserDataTotals.ParentId");
                            sb.append(" AND UserDataTotals.ParentType = ");
                            sb.append(dataTypeRequested);
                        }
                    }

                    Boolean useNotesEnabled = AppSettings.isShareOptionEnabled(dataTypeRequested, 0, ShareOption.UseNotes);

                    if (useNotesEnabled) {
                        sb.append(" LEFT JOIN Notes ON ");
                        sb.append(table);
                        sb.append("._id = Notes.ParentID");
                        sb.append(" AND Notes.ParentType = ");
                        sb.append(dataTypeRequested);
                    }

                    // Join maps
                    sb.append(" LEFT JOIN MapAnnotations ON ");
                    sb.append(table);
                    sb.append("._id = MapAnnotations.ParentId");
                    sb.append(" AND MapAnnotations.ParentType = ");
                    sb.append(dataTypeRequested);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
                    sb.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

                    qb.setTables(sb.toString());

                    qb.appendWhere("VendorItems._id = " + uri.getPathSegments().get(1));

                    break;
                }

                // Uses the same layout for Sponsors, keyed on Sponsors._id.
                case Sponsor: {
                    // Get the data type being requested
                    DataType dataTypeRequested = DataType.Sponsor;

                    // The data type for image association purposes
                    DataType imageAssociationDataType = dataTypeRequested;

                    // The table to be returned will correspond to the data type requested
                    table = "Sponsors";

                    sb.append(table);
                    sb.append(" LEFT JOIN ImageAssociations ON ");
                    sb.append(table);
                    sb.append("._id = ImageAssociations.ParentId");
                    sb.append(" AND ImageAssociations.ParentType = ");
                    sb.append(imageAssociationDataType);
                    sb.append(" AND ImageAssociations.IsDefault = 1");

                    sb.append(" LEFT JOIN Images ON ImageAssociations.ImageId = Images._id");

                    Boolean favoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.FavoritesEnabled);
                    Boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.RatingsEnabled);
                    Boolean votesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.VotesEnabled);

                    // If necessary, join to user data for favorites/ratings
                    if (favoritesEnabled || ratingsEnabled || votesEnabled) {
                        sb.append(" LEFT JOIN UserData ON ");
                        sb.append(table);
                        sb.append("._id = UserData.ParentId");
                        sb.append(" AND UserData.ParentType = ");
                        sb.append(dataTypeRequested);

                        // UserDataTotals columns needed?
                        Boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalFavoritesEnabled);
                        Boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.AvgRatingEnabled);
                        Boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataTypeRequested, 0, FeatureFlag.TotalVotesEnabled);

                        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
                            sb.append(" LEFT JOIN UserDataTotals ON ");
                            sb.append(table);
                            sb.append("._id = UserDataTotals.ParentId");
                            sb.append(" AND UserDataTotals.ParentType = ");
                            sb.append(dataTypeRequested);
                        }
                    }

                    Boolean useNotesEnabled = AppSettings.isShareOptionEnabled(dataTypeRequested, 0, ShareOption.UseNotes);

                    if (useNotesEnabled) {
                        sb.append(" LEFT JOIN Notes ON ");
                        sb.append(table);
                        sb.append("._id = Notes.ParentID");
                        sb.append(" AND Notes.ParentType = ");
                        sb.append(dataTypeRequested);
                    }

                    // Join maps
                    sb.append(" LEFT JOIN MapAnnotations ON ");
                    sb.append(table);
                    sb.append("._id = MapAnnotations.ParentId");
                    sb.append(" AND MapAnnotations.ParentType = ");
                    sb.append(dataTypeRequested);
                    sb.append(" LEFT JOIN MapLayers ON MapAnnotations.LayerID = MapLayers._id");
                    sb.append(" LEFT JOIN Maps ON MapLayers.MapID = Maps._id");

                    qb.setTables(sb.toString());

                    qb.appendWhere("Sponsors._id = " + uri.getPathSegments().get(1));

                    break;
                }

                // Returns the user data of one parent: segment 2 is the parent id and segment 4
                // the parent type. update and delete build their WHERE from the same segments, so
                // all three agree on which rows belong to a URI.
                case UserData:
                    table = "UserData";

                    qb.setTables(table);

                    sb.append("ParentID = ");
                    sb.append(uri.getPathSegments().get(2));
                    sb.append(" AND ParentType = ");
                    sb.append(uri.getPathSegments().get(4));

                    qb.appendWhere(sb.toString());
                    break;

                // Returns the notes of one parent, with the type in segment 1 and the id in
                // segment 3, the reverse of the UserData layout.
                case Note:
                    table = "Notes";

                    qb.setTables(table);

                    sb.append("ParentType = ");
                    // parseInt makes a non-numeric type segment fail with NumberFormatException
                    // before any SQL runs. The id segment is inserted as text.
                    sb.append(Integer.parseInt(uri.getPathSegments().get(1)));
                    sb.append(" AND ParentID = ");
                    sb.append(uri.getPathSegments().get(3));

                    qb.appendWhere(sb.toString());
                    break;

                // Returns the weather items of the instance in segment 1.
                case Weather:
                    table = "WeatherItems";

                    qb.setTables(table);

                    sb.append("WeatherItems.InstanceID = ");
                    sb.append(uri.getPathSegments().get(1));

                    qb.appendWhere(sb.toString());
                    break;

                // Returns all assets. The single-asset Asset type is handled only by update.
                case Assets:
                    table = "Assets";

                    qb.setTables(table);
                    break;

                // Returns the links of one parent, with the parent id in segment 1 and its type
                // code in segment 3.
                case Links: {
                    table = "Links";
                    int parentID = Integer.valueOf(uri.getPathSegments().get(1));
                    DataType parentType = DataType.fromCode(Integer.valueOf(uri.getPathSegments().get(3)));

                    // Determine if parent type is an event and item info detail is enabled
                    final boolean isEvent = parentType == DataType.Event;
                    // The item-info flag is read for events at index 0, not for the event's own
                    // index.
                    final boolean itemInfoEnabled = AppSettings.isDetailFlagSet(DataType.Event, 0, DetailFlag.UseItemInfo);

                    sb.append(table);

                    // For an event with item info, the query reaches links through Participants to
                    // the items and filters by the event id. Links stored against the
                    // participating items are returned this way.
                    if (isEvent && itemInfoEnabled) {
                        // Join items
                        sb.append(" JOIN Items ON Links.ParentID = Items._id");
                        sb.append(" JOIN Participants ON Items._id = Participants.ItemID");
                        sb.append(" JOIN Events ON Participants.EventID = Events._id");

                        // The ParentType filter then matches links stored under the Item type.
                        // Example: parent 9 of type Event with the flag set gives Events._id = 9
                        // AND ParentType = followed by the Item enum's text.
                        parentType = DataType.Item;
                    }

                    qb.setTables(sb.toString());
                    // setTables has already taken the FROM text, so the builder is cleared and
                    // reused for the WHERE clause.
                    sb.setLength(0);

                    // Without item info, the filter is on the link's own parent id and type.
                    // Example: parent 9 of type Item gives ParentID = 9 AND ParentType = followed
                    // by the Item enum's text.
                    if (isEvent && itemInfoEnabled) sb.append("Events._id = ");
                    else sb.append("ParentID = ");

                    sb.append(parentID);
                    sb.append(" AND ParentType = ");
                    sb.append(parentType);

                    qb.appendWhere(sb.toString());
                    break;
                }

                // Reached by types that have a pattern but no query case here, such as
                // UserDataTotals, Asset and TiledMapLayer.
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

            // Final query happens here
            c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        // Registers the cursor on the request URI. Cursor observers also receive changes for URIs
        // below it, so the insert notification on uri/id reaches a cursor opened on uri.
        if (c != null) {
            // Tell the cursor what URI to watch, so it knows when its source data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        // Null only after a failed Sql query.
        return c;
    }

    /**
     * Returns a directory MIME type for list-style URIs and an item type for single-row URIs. Only
     * the types named here have one; any other matched type, including the embedded list form and
     * the map types, throws IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        switch (UriType.fromCode(uriMatcher.match(uri))) {
            case DataTypeList:
            case DataTypeListForParent:
                // The data type code is read from segment 3, as in query. Event, Item, SubItem,
                // Vendor, VendorItem, Sponsor and List each get their own list type.
                int dataType = Integer.valueOf(uri.getPathSegments().get(3));

                switch (DataType.fromCode(dataType)) {
                    case Event:
                        return "vnd.android.cursor.dir/vnd.seedlabs.event";
                    case Item:
                        return "vnd.android.cursor.dir/vnd.seedlabs.item";
                    case SubItem:
                        return "vnd.android.cursor.dir/vnd.seedlabs.subitem";
                    case Vendor:
                        return "vnd.android.cursor.dir/vnd.seedlabs.vendor";
                    case VendorItem:
                        return "vnd.android.cursor.dir/vnd.seedlabs.vendoritem";
                    case Sponsor:
                        return "vnd.android.cursor.dir/vnd.seedlabs.sponsor";
                    case List:
                        return "vnd.android.cursor.dir/vnd.seedlabs.list";
                    // Any other data type code falls back to the ad list type.
                    default:
                        return "vnd.android.cursor.dir/vnd.seedlabs.ad";
                }
            case Ads:
                return "vnd.android.cursor.dir/vnd.seedlabs.ad";
            case Event:
                return "vnd.android.cursor.item/vnd.seedlabs.event";
            case Item:
                return "vnd.android.cursor.item/vnd.seedlabs.item";
            case SubItem:
                return "vnd.android.cursor.item/vnd.seedlabs.subitem";
            case Vendor:
                return "vnd.android.cursor.item/vnd.seedlabs.vendor";
            case VendorItem:
                return "vnd.android.cursor.item/vnd.seedlabs.vendoritem";
            case Sponsor:
                return "vnd.android.cursor.item/vnd.seedlabs.sponsor";
            case Instances:
                return "vnd.android.cursor.dir/vnd.seedlabs.instance";
            case Locations:
                return "vnd.android.cursor.dir/vnd.seedlabs.location";
            case Stories:
                return "vnd.android.cursor.dir/vnd.seedlabs.story";
            case Story:
                return "vnd.android.cursor.item/vnd.seedlabs.story";
            case Feeds:
                return "vnd.android.cursor.dir/vnd.seedlabs.feed";
            case ScavengerList:
                return "vnd.android.cursor.item/vnd.seedlabs.scavenger";
            case PushMessageTopics:
                return "vnd.android.cursor.dir/vnd.seedlabs.pushtopic";
            case MenuItems:
            case MenuItemsSliding:
            case MenuItemsSubMenu:
                return "vnd.android.cursor.dir/vnd.seedlabs.menuitem";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Inserts one row into the table chosen by the URI type and returns the URI with the new row
     * id appended. Path segments are not used, so values must carry every column, including any
     * parent keys. values must be non-null, because the debug log calls toString() on it.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        LogUtils.logDebug(TAG, "insert(uri=" + uri + ", values=" + values.toString() + ")");

        final UriType uriType = UriType.fromCode(uriMatcher.match(uri));

        // Get latest database filename
        final String databaseFileName = AppSettings.getDatabaseName(getContext());

        // Check to see if the database file used by the db helper needs to be reloaded
        if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", databaseFileName))) {
            // Close the current database
            dbHelper.close();

            // Create a new database helper to read from the proper database
            dbHelper = new DatabaseHelper(getContext(), databaseFileName);
        }
        // Get a writable reference to the database
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table;
        // Starts at 0. The check after the switch treats 0 as a failure, just like the -1 that
        // SQLiteDatabase.insert returns on error.
        long id = 0;

        // ScavengerList writes to ScavengerItems and ScavengerItem to ScavCompletes, the two sides
        // of the join that query reads for both types.
        switch (uriType) {
            case UserData:
                table = "UserData";
                id = db.insert(table, null, values);
                break;

            case Weather:
                table = "WeatherItems";
                id = db.insert(table, null, values);
                break;

            case Story:
                table = "StoryCache";
                id = db.insert(table, null, values);
                break;

            case ScavengerList:
                table = "ScavengerItems";
                id = db.insert(table, null, values);
                break;

            case ScavengerItem:
                table = "ScavCompletes";
                id = db.insert(table, null, values);
                break;

            case UserDataTotals:
                table = "UserDataTotals";
                id = db.insert(table, null, values);
                break;

            case Note:
                table = "Notes";
                id = db.insert(table, null, values);
                break;

            case TiledMapFlags:
                table = "MapPins";
                id = db.insert(table, null, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A failed insert becomes an SQLException for the caller, and no observer is notified.
        if (id <= 0) throw new SQLException("Failed to insert row into " + uri);

        // Example: an insert through a UserData URI that gets new id 42 returns that URI followed
        // by /42, and observers are told about that longer URI.
        Uri insertedId = ContentUris.withAppendedId(uri, id);

        // Update the observer for this new data
        getContext().getContentResolver().notifyChange(insertedId, null);

        return insertedId;
    }

    /**
     * Deletes rows for the URI type and returns the count. Only UserData adds a condition of its
     * own from the path. The other types pass the caller's selection straight to
     * SQLiteDatabase.delete, where a null or empty selection removes every row of the table.
     */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {

        LogUtils.logDebug(TAG, "delete(uri=" + uri + ")");

        final UriType uriType = UriType.fromCode(uriMatcher.match(uri));

        // Get latest database filename
        final String databaseFileName = AppSettings.getDatabaseName(getContext());

        // Check to see if the database file used by the db helper needs to be reloaded
        if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", databaseFileName))) {
            // Close the current database
            dbHelper.close();

            // Create a new database helper to read from the proper database
            dbHelper = new DatabaseHelper(getContext(), databaseFileName);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = 0;

        // Build WHERE string based on ID in URI
        StringBuilder sb = null;

        // Types without a case here, such as ScavengerItem and TiledMapLayers, reach the default
        // and throw.
        switch (uriType) {
            case UserData:
                sb = new StringBuilder();

                // The caller's condition is wrapped in parentheses before the AND, so an OR inside
                // it cannot widen the match beyond the parent in the URI. Example: selection
                // Rating = ? with segments 7 and 2 gives (Rating = ?) AND (ParentID = 7 AND
                // ParentType = 2).
                if (!TextUtils.isEmpty(selection)) {
                    sb.append("(");
                    sb.append(selection);
                    sb.append(") AND ");
                }

                sb.append("(");
                sb.append("ParentID = ");
                sb.append(uri.getPathSegments().get(2));
                sb.append(" AND ParentType = ");
                sb.append(uri.getPathSegments().get(4));
                sb.append(")");

                // selectionArgs bind only placeholders in the caller's part, since the path part
                // holds literal values.
                count = db.delete("UserData", sb.toString(), selectionArgs);
                break;

            case Weather:
                count = db.delete("WeatherItems", selection, selectionArgs);
                break;

            case Story:
                count = db.delete("StoryCache", selection, selectionArgs);
                break;

            case ScavengerList:
                count = db.delete("ScavengerItems", selection, selectionArgs);
                break;

            case UserDataTotals:
                count = db.delete("UserDataTotals", selection, selectionArgs);
                break;

            case Note:
                count = db.delete("Notes", selection, selectionArgs);
                break;

            case TiledMapFlags:
                count = db.delete("MapPins", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notify observers of database changes
        getContext().getContentResolver().notifyChange(uri, null);

        // Observers of the URI were notified just above, even if no row was deleted.
        return count;
    }

    /**
     * Updates rows for the URI type and returns the count. Asset and TiledMapLayers limit the
     * update to the _id in segment 1, and UserData to the parent in segments 2 and 4. The other
     * table types use only the caller's selection, so a null selection updates every row. values
     * must be non-null, because the debug log calls toString() on it.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values,
                                   String selection, String[] selectionArgs) {
        LogUtils.logDebug(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");

        final UriType uriType = UriType.fromCode(uriMatcher.match(uri));

        // Get latest database filename
        final String databaseFileName = AppSettings.getDatabaseName(getContext());

        // Check to see if the database file used by the db helper needs to be reloaded
        if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", databaseFileName))) {
            // Close the current database
            dbHelper.close();

            // Create a new database helper to read from the proper database
            dbHelper = new DatabaseHelper(getContext(), databaseFileName);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String table;
        // Set to true by each table case; only the Sql case leaves it false, so a raw statement
        // run through update notifies no observer.
        boolean notifyChanges = false;

        // Build WHERE string based on ID in URI
        StringBuilder sb = null;

        int count = 0;

        switch (uriType) {
            case TiledMapLayers:
                table = "MapLayers";
                notifyChanges = true;

                sb = new StringBuilder();
                sb.append("_id = ");
                sb.append(uri.getPathSegments().get(1));

                // Example: segment 3 with selection Visible = ? gives _id = 3 AND (Visible = ?).
                // With no selection, the clause is just _id = 3.
                count = db.update(table, values, sb.toString() + (StringHelper.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;

            case TiledMapFlags:
                table = "MapPins";
                notifyChanges = true;

                // Updates to MapPins, UserDataTotals and Notes use the caller's selection as the
                // whole WHERE clause and ignore the path segments.
                count = db.update(table, values, selection, selectionArgs);
                break;

            case UserDataTotals:
                table = "UserDataTotals";
                notifyChanges = true;

                count = db.update(table, values, selection, selectionArgs);
                break;

            case UserData:
                table = "UserData";
                notifyChanges = true;

                sb = new StringBuilder();

                if (!TextUtils.isEmpty(selection)) {
                    sb.append("(");
                    sb.append(selection);
                    sb.append(") AND ");
                }

                sb.append("(");
                sb.append("ParentID = ");
                sb.append(uri.getPathSegments().get(2));
                sb.append(" AND ParentType = ");
                sb.append(uri.getPathSegments().get(4));
                sb.append(")");

                // Same composition as in delete, so the same URI and selection address the same
                // rows in both methods.
                count = db.update(table, values, sb.toString(), selectionArgs);
                break;

            case Note:
                table = "Notes";
                notifyChanges = true;

                count = db.update(table, values, selection, selectionArgs);
                break;

            case Asset:
                table = "Assets";
                notifyChanges = true;

                sb = new StringBuilder();
                sb.append("_id = ");
                sb.append(uri.getPathSegments().get(1));

                // Same _id-plus-selection composition as the layer case, applied to the
                // single-asset path.
                count = db.update(table, values, sb.toString() + (StringHelper.isEmpty(selection) ? "" : " AND (" + selection + ")"), selectionArgs);
                break;

            // Runs the statement held under the sql key of values. execSQL accepts a single
            // statement and gives no row count back.
            case Sql:
                String sql = values.getAsString("sql");

                try {
                    db.execSQL(sql);
                    // A successful statement counts as one change
                    count = 1;
                    notifyChanges = false;
                } catch (Exception ex) {
                    // A failed statement is logged under the Database tag and leaves count at 0,
                    // which lets the caller tell failure from success.
                    Log.w("Database", ex);
                }

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifying the change to the observers? (updates the cursors)
        if (notifyChanges) getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Runs the operations in order inside one transaction on the current database, after the same
     * helper check as the other methods. Each operation calls back into this provider's insert,
     * update or delete on the same thread. Those methods lock the same object this thread already
     * holds, and Java monitors are reentrant, so the calls do not block.
     */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
        // Get latest database filename
        final String databaseFileName = AppSettings.getDatabaseName(getContext());

        // Check to see if the database file used by the db helper needs to be reloaded
        if (!dbHelper.getDatabaseFileName().equalsIgnoreCase(String.format("%1$s.sqlite", databaseFileName))) {
            // Close the current database
            dbHelper.close();

            // Create a new database helper to read from the proper database
            dbHelper = new DatabaseHelper(getContext(), databaseFileName);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Writes made through this database on this thread before endTransaction belong to this
        // transaction.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            // results is passed into each apply call, so an operation can refer by index to the
            // result of an earlier one.
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                try {
                    // A caught exception leaves results[i] null in the returned array.
                    results[i] = operations.get(i).apply(this, results, i);
                } catch (Exception ex) {
                    // A failed operation is skipped; the rest of the batch still runs
                }
            }
            // Reached after the loop whatever the individual operations did, so every operation
            // that succeeded is committed.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Runs in finally so the transaction is closed even if something escapes the loop. If
            // setTransactionSuccessful was not reached, the writes are rolled back.
            db.endTransaction();
        }
    }
}
