package com.obvavia.nfllondon.types;

/**
 * The kinds of content URI the provider answers. Each is registered with the UriMatcher under its
 * ordinal, in this order; None is never registered and stands for a URI that matches nothing.
 */
public enum UriType {
    Ads,
    Assets,
    Asset,
    DataTypeList,
    DataTypeListForParent,
    DataTypeListEmbedded,
    DetailContentControls,
    EventInfo,
    Event,
    EventWithItemInfo,
    Featured,
    Feedinator,
    Feeds,
    FeedType,
    GenericListItem,
    Instances,
    Instance,
    Item,
    Links,
    Locations,
    MenuItems,
    MenuItemsSubMenu,
    MenuItemsSliding,
    Note,
    PushMessageTopics,
    ScavengerList,
    ScavengerItem,
    Settings,
    Sponsor,
    Sql,
    Stories,
    Story,
    SubItem,
    Ticker,
    TiledMap,
    TiledMapAnnotations,
    TiledMapFlags,
    TiledMapLayers,
    TiledMapLayer,
    TiledMapSearch,
    TimeIntervals,
    Timespan,
    TimespanForParent,
    UserData,
    UserDataTotals,
    Vendor,
    VendorItem,
    Weather,
    None;

    private static final UriType[] allValues = UriType.values();

    /**
     * Maps a UriMatcher code (an ordinal) back to its constant; NO_MATCH (-1) and any other
     * unknown code give None.
     */
    public static UriType fromCode(int code) {
        return code >= 0 && code < allValues.length ? allValues[code] : None;
    }
}
