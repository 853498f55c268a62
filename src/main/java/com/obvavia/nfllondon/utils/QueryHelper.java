package com.obvavia.nfllondon.utils;

import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.ListingFilter;

/**
 * SQL fragments the content provider joins into its list queries.
 */
public class QueryHelper {

    public static String getTableName(DataType dataType) {
        switch (dataType) {
        case Event:
            return "Events";
        case Item:
            return "Items";
        case SubItem:
            return "SubItems";
        case Location:
            return "Locations";
        case Vendor:
            return "Vendors";
        case VendorItem:
            return "VendorItems";
        case Sponsor:
            return "Sponsors";
        case List:
            return "Lists";
        case FeaturedContent:
            return "Featured";
        case Feeds:
            return "Feeds";
        default:
            return null;
        }
    }

    /**
     * Joins the instance of each row (LEFT JOIN, so rows with no instance stay): events and
     * vendors through their location, locations directly, other tables through their InstanceID.
     */
    public static String getDataTypeJoins(DataType dataType) {
        String table = getTableName(dataType);
        switch (dataType) {
        case Event:
        case Vendor:
            return " LEFT JOIN Locations ON " + table + ".LocationID = Locations._id"
                    + " LEFT JOIN Instances ON Locations.InstanceID = Instances._id";
        default:
            return " LEFT JOIN Instances ON " + table + ".InstanceID = Instances._id";
        }
    }

    public static String getListingFilterJoins(ListingFilter filter, DataType dataType, String table, int instanceId) {
        switch (filter) {
        case Favorites:
            return " JOIN UserData AS FilterUserData ON " + table + "._id = FilterUserData.ParentID"
                    + " AND FilterUserData.ParentType = " + dataType + " AND FilterUserData.Favorite > 0";
        default:
            return "";
        }
    }

    /**
     * Events and items are linked through Participants; any other child names its parent in
     * the column "<parent type>ID" (SubItems.ItemID, VendorItems.VendorID, Events.LocationID...),
     * which needs no join.
     */
    public static String getParentJoins(DataType child, DataType parent) {
        if (child == DataType.Event && parent == DataType.Item)
            return " JOIN Participants AS ParentParticipants ON Events._id = ParentParticipants.EventID";
        if (child == DataType.Item && parent == DataType.Event)
            return " JOIN Participants AS ParentParticipants ON Items._id = ParentParticipants.ItemID";
        return "";
    }

    /**
     * Restricts the child rows to those of the parent whose _id is parentId.
     */
    public static String getParentWhere(DataType child, DataType parent, int parentId) {
        if (child == DataType.Event && parent == DataType.Item)
            return "ParentParticipants.ItemID = " + parentId;
        if (child == DataType.Item && parent == DataType.Event)
            return "ParentParticipants.EventID = " + parentId;
        return getTableName(child) + "." + parent.name() + "ID = " + parentId;
    }
}
