/*
 * Shows the detail screen for one stored record, chosen by the id in the fragment arguments plus a
 * data type and index set through applyDataType. Once the activity exists, a cursor loader queries
 * the record. Its result becomes a DetailItem, the attached activity's DetailListener is told, and
 * a second loader then fetches the ordered list of detail controls for that data type and index.
 * Each control row becomes a view wrapped in a ControlController and added to the detail layout.
 * The data type, index, settings prefix and item id are written to the saved state and restored on
 * re-creation.
 */
package com.obvavia.nfllondon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.activities.BaseFragmentActivity;
import com.obvavia.nfllondon.adapters.DetailAdapter;
import com.obvavia.nfllondon.controllers.ControlController;
import com.obvavia.nfllondon.controllers.StatsController;
import com.obvavia.nfllondon.controllers.listeners.ControlListener;
import com.obvavia.nfllondon.sharing.ShareInfo;
import com.obvavia.nfllondon.utils.AppSettings;
import com.obvavia.nfllondon.utils.ArrayUtils;
import com.obvavia.nfllondon.utils.ColorUtils;
import com.obvavia.nfllondon.utils.DisplayUtils;
import com.obvavia.nfllondon.utils.StringUtils;
import com.obvavia.nfllondon.models.DetailItem;
import com.obvavia.nfllondon.types.ContentType;
import com.obvavia.nfllondon.types.DataType;
import com.obvavia.nfllondon.types.DetailFlag;
import com.obvavia.nfllondon.types.FeatureFlag;
import com.obvavia.nfllondon.types.ShareOption;
import com.obvavia.nfllondon.views.DetailSubmenuBarView;
import com.obvavia.nfllondon.views.DetailTextControlView;
import com.obvavia.nfllondon.views.HtmlControlView;
import com.obvavia.nfllondon.views.ItemListControlView;
import com.obvavia.nfllondon.views.ListControlView;
import com.obvavia.nfllondon.views.MainImageView;
import com.obvavia.nfllondon.views.MapControlView;
import com.obvavia.nfllondon.views.RatingView;
import com.obvavia.nfllondon.views.SlideshowView;
import com.obvavia.nfllondon.views.StaticDetailActionButton;
import com.obvavia.nfllondon.views.VoteView;

/**
 * Displays the specific instance of data referenced by the unique ID passed in
 * at creation.
 */
public class DataDetailFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, VoteView.VoteListener {

    /**
     * Loader ids for this screen. fromId indexes the declaration-order array, so each id must
     * equal its constant's position: Unknown is 0 and ListCustom is 9. An id outside 0 to 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public enum LoaderId {

        Unknown (0),
        MainCursor (1),
        ComponentCursor (2),
        ListItems (3),
        ListVendors(4),
        ListSubItems(5),
        ListEvents(6),
        ListVendorItems(7),
        ListLinks(8),
        ListCustom(9);

        private int id;
        /**
         * Cached once, so fromId does not copy the values array on each call.
         */
        private static final LoaderId[] values = values();

        LoaderId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static LoaderId fromId(int id) {

            return values[id];
        }

        /**
         * Maps a list loader to the data type its rows hold. For ListLinks it gives DataType.None.
         * For Unknown, MainCursor and ComponentCursor it prints a stack trace and returns null, so
         * callers must expect null for non-list ids.
         */
        public static DataType toDataType(LoaderId id) {
            DataType dataType;

            switch (id) {
                case ListItems:
                    dataType = DataType.Item;
                    break;
                case ListVendors:
                    dataType = DataType.Vendor;
                    break;
                case ListSubItems:
                    dataType = DataType.SubItem;
                    break;
                case ListEvents:
                    dataType = DataType.Event;
                    break;
                case ListVendorItems:
                    dataType = DataType.VendorItem;
                    break;
                case ListLinks:
                    dataType = DataType.None;
                    break;
                case ListCustom:
                    dataType = DataType.List;
                    break;
                default:
                    dataType = null;
                    Exception ex = new Exception(
                            "There is no data type associated with the following DataDetailLoaderId:  "
                                    + id.toString());
                    ex.printStackTrace();
                    break;
            }

            return dataType;
        }

        /**
         * Maps a list content type to the loader of the same name, for example
         * ContentType.ListEvents to ListEvents (id 6). Every other content type, such as
         * MainImage, gives Unknown.
         */
        public static LoaderId fromControlType(ContentType type) {
            LoaderId id;

            switch (type) {
                case ListItems:
                    id = ListItems;
                    break;
                case ListVendors:
                    id = ListVendors;
                    break;
                case ListSubItems:
                    id = ListSubItems;
                    break;
                case ListEvents:
                    id = ListEvents;
                    break;
                case ListVendorItems:
                    id = ListVendorItems;
                    break;
                case ListLinks:
                    id = ListLinks;
                    break;
                case ListCustom:
                    id = ListCustom;
                    break;
                default:
                    id = Unknown;
                    break;
            }

            return id;
        }

    }

    /**
     * Callback to the host activity. onAttach requires the activity to implement it, and
     * onDetailDataReady runs each time the main record cursor has been turned into detailItem.
     */
    public interface DetailListener {

        void onDetailDataReady();

    }

    protected DetailListener listener;
    /**
     * Null until the main cursor first finishes. addControl checks for null, but toggleFavorite,
     * setNotes, shareMessage and createShareInfo read it directly.
     */
    protected DetailItem detailItem;
    private DetailAdapter adapter;
    private ControlListener controlListener;

    private LinearLayout detailListLayout;

    /**
     * Key prefix for per-type settings, derived from dataType and dataTypeIndex in applyDataType
     * and saved across re-creation.
     */
    private String settingsPrefix;
    private DataType dataType;
    private int dataTypeIndex;

    /**
     * When true, description controls open expanded. It is read from the ExpandDescription setting
     * in onActivityCreated.
     */
    private boolean expandDescription;


    /**
     * Sets the data type and index, derives the settings prefix and names the screen from the type
     * name plus the index. Type Event with index 2 gives "Event2", and type List with index 1
     * gives "List1 Item". It must run before the loaders start, because every URI, projection and
     * setting lookup below reads these values. It returns the prefix so callers can reuse it.
     */
    public String applyDataType(DataType type, int index) {
        setDataType(type);
        setDataTypeIndex(index);
        this.settingsPrefix = DataType.settingPrefix(type, index);

        StringBuilder titleBuilder = new StringBuilder(getDataType().name())
                .append(getDataTypeIndex());

        if (type == DataType.List) {
            titleBuilder.append(" Item");
        }

        setScreenName(titleBuilder.toString());

        return settingsPrefix;
    }

    /**
     * Creates a new instance of {@link DataDetailFragment}
     *
     * @param id
     *            the unique ID of the desired data
     */
    public static DataDetailFragment newInstance(long id) {
        // The id and layout id go into the arguments bundle, which the system keeps when it
        // re-creates the fragment.
        DataDetailFragment fragment = new DataDetailFragment();

        Bundle args = new Bundle();
        // getItemId, onSaveInstanceState and onActivityCreated all use this key, so they must stay
        // in step.
        args.putLong("com.seedlabs.id", id);
        args.putInt("com.seedlabs.layout_id", R.layout.data_detail_fragment);

        fragment.setArguments(args);

        return fragment;

    }

    /**
     * Saves the current state of the {@link DataDetailFragment}
     */
    @Override
    public void onSaveInstanceState(Bundle saveBundle) {
        // Save our own state now
        saveBundle.putLong("com.seedlabs.id", getItemId());
        // Saved because dataType, dataTypeIndex and settingsPrefix live only in fields and are not
        // in the arguments.
        saveBundle.putSerializable("dataType", getDataType());
        saveBundle.putInt("dataTypeIndex", getDataTypeIndex());
        saveBundle.putString("settingsPrefix", settingsPrefix);

        // Let the parent class handle its state in the saveBundle too
        super.onSaveInstanceState(saveBundle);
    }

    /**
     * @return unique id of desired data
     */
    public long getItemId() {
        // Returns -1 when no id was stored under the key.
        return getArguments().getLong("com.seedlabs.id", -1);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.obvavia.nfllondon.fragments.BaseFragment#onCreateView(android
     * .view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Restores the type, index and prefix first, so the rest of view creation and the later
        // loaders see the values from before the fragment was re-created.
        if (savedInstanceState != null) {
            setDataType((DataType) savedInstanceState.getSerializable("dataType"));
            setDataTypeIndex(savedInstanceState.getInt("dataTypeIndex"));
            settingsPrefix = savedInstanceState.getString("settingsPrefix");
        }

        // The base class builds its own view here, and it is then nested inside this fragment's
        // layout rather than returned directly.
        final View fragmentView = super.onCreateView(inflater, container,
                savedInstanceState);

        View view = inflater
                .inflate(getLayoutId(), container, false);

        initializeView(view);

        detailListLayout = (LinearLayout) view
                .findViewById(R.id.detail_list_layout);
        // detail_list_layout holds the base fragment's view, while the controls built later go
        // into the separate detail_layout.
        detailListLayout.addView(fragmentView);

        return view;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Copies the saved id back into the arguments, so getItemId and the main loader's URI use
        // it after re-creation.
        if (savedInstanceState != null) {
            Bundle args = getArguments();
            args.putLong("com.seedlabs.id",
                    savedInstanceState.getLong("com.seedlabs.id"));
        }

        // Initialize loader for main cursor
        getLoaderManager().initLoader(LoaderId.MainCursor.getId(), null, this);

        // Set controls listview adapter
        adapter = createAdapter();

        // Only a stored value of exactly 1 turns expansion on. A missing key reads as 0, which
        // means collapsed.
        setExpandDescription(getSettings().getInt("ExpandDescription", 0) == 1);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails for any activity that does not implement DetailListener. The error is
            // rethrown with the activity's name in the message.
            listener = (DetailListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement OnDataListFragmentListener");
        }

    }

    /**
     * Picks the content URI format string for the main record by data type. For Event, the
     * UseItemInfo detail flag switches to a format that also joins item info. Sponsor has a URI
     * here even though LoaderId has no Sponsor list. Any other type prints a stack trace and
     * returns null.
     */
    private String getDetailUri(DataType dataType) {
        String uri;
        Resources res = getResources();

        switch (dataType) {
            case Event:
                if (AppSettings.isDetailFlagEnabled(dataType, getDataTypeIndex(), DetailFlag.UseItemInfo)) {
                    uri = res.getString(R.string.event_w_item_info_uri);
                }
                else {
                    uri = res.getString(R.string.event_uri);
                }
                break;
            case Item:
                uri = res.getString(R.string.item_uri);
                break;
            case SubItem:
                uri = res.getString(R.string.subitem_uri);
                break;
            case Vendor:
                uri = res.getString(R.string.vendor_uri);
                break;
            case VendorItem:
                uri = res.getString(R.string.vendor_item_uri);
                break;
            case Sponsor:
                uri = res.getString(R.string.sponsor_uri);
                break;
            case List:
                uri = res.getString(R.string.generic_list_item_uri);
                break;
            default:
                uri = null;
                Exception ex = new Exception("No detail uri associated with dataType " + dataType.name());
                ex.printStackTrace();
                break;
        }

        return uri;
    }

    /**
     * Builds the column list for the main query. It starts from the per-type array resource and
     * then appends SQL expressions in a fixed order: Favorite, Vote, Rating, Notes, the two map
     * columns, then the totals. For example, Item with only favorites and ratings enabled gives
     * the item columns followed by Favorite, Rating, MapLocation and MapName.
     */
    private String[] getProjection(DataType dataType) {
        String[] projection;
        Resources res = getResources();

        switch (dataType) {
            case Event:
                // Must use the same flag test as getDetailUri, so the Event columns match the
                // Event URI chosen there.
                if (AppSettings.isDetailFlagEnabled(dataType, getDataTypeIndex(), DetailFlag.UseItemInfo)) {
                    projection = res.getStringArray(R.array.event_w_item_info_projection);
                }
                else {
                    projection = res.getStringArray(R.array.event_projection);
                }
                break;
            case Item:
                projection = res.getStringArray(R.array.item_projection);
                break;
            case SubItem:
                projection = res.getStringArray(R.array.subitem_projection);
                break;
            case Vendor:
                projection = res.getStringArray(R.array.vendor_projection);
                break;
            case VendorItem:
                projection = res.getStringArray(R.array.vendor_item_projection);
                break;
            case Sponsor:
                projection = res.getStringArray(R.array.sponsor_projection);
                break;
            case List:
                projection = res.getStringArray(R.array.generic_list_item_projection);
                break;
            default:
                projection = null;
                Exception ex = new Exception("No detail projection associated with dataType " + dataType.name());
                ex.printStackTrace();
                break;
        }

        // Each flag is read for this data type and index. UseNotes is a share option rather than a
        // feature flag.
        boolean favoriteEnabled = AppSettings.isFeatureEnabled(dataType, getDataTypeIndex(), FeatureFlag.FavoritesEnabled);
        boolean useNotes = AppSettings.isShareOptionEnabled(dataType, getDataTypeIndex(), ShareOption.UseNotes);
        boolean ratingsEnabled = AppSettings.isFeatureEnabled(dataType, getDataTypeIndex(), FeatureFlag.RatingsEnabled);
        boolean votesEnabled = AppSettings.isFeatureEnabled(dataType, getDataTypeIndex(), FeatureFlag.VotesEnabled);
        boolean totalFavoritesEnabled = AppSettings.isFeatureEnabled(dataType, getDataTypeIndex(), FeatureFlag.TotalFavoritesEnabled);
        boolean avgRatingEnabled = AppSettings.isFeatureEnabled(dataType, getDataTypeIndex(), FeatureFlag.AvgRatingEnabled);
        boolean totalVotesEnabled = AppSettings.isFeatureEnabled(dataType, getDataTypeIndex(), FeatureFlag.TotalVotesEnabled);

        if (favoriteEnabled) {
            // The comparison gives 1 or 0, and IFNULL turns a missing UserData row into 0, so
            // Favorite is always 0 or 1.
            projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
        }

        if (votesEnabled) {
            projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
        }

        if (ratingsEnabled) {
            // Unlike Favorite and Vote, the raw rating value is kept, with 0 when no rating is
            // stored.
            projection = ArrayUtils.concat(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
        }

        if (useNotes) {
            projection = ArrayUtils.concat(projection, new String[]{"Notes.Note AS Notes"});
        }

        //Map Items
        projection = ArrayUtils.concat(projection,
                new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

        // One flag out of the three is enough to add all five totals columns.
        if (totalFavoritesEnabled || avgRatingEnabled || totalVotesEnabled) {
            projection = ArrayUtils.concat(projection,
                    new String[]{"UserDataTotals.ParentID AS ParentID", "UserDataTotals.ParentType AS ParentType",
                            "UserDataTotals.TotalFavorites AS TotalFavorites", "UserDataTotals.TotalVotes AS TotalVotes",
                            "UserDataTotals.AverageRating AS AverageRating"});
        }

        return projection;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int,
     * android.os.Bundle)
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Returns null for any id other than MainCursor and ComponentCursor, because the URI stays
        // null for them.
        CursorLoader loader = null;
        LoaderId loaderId = LoaderId.fromId(id);
        Resources res = getResources();

        String uri = null;
        String sortOrder = null;
        String[] projection = null;
        String[] selectionArgs = null;

        switch (loaderId) {

            // Loading details data as cursor
            case MainCursor:
                projection = getProjection(getDataType());
                String detailUri = getDetailUri(getDataType());

                // List records need the list index in the URI, so their format takes package name,
                // index and id. The other types take only package name and id.
                if (getDataType() == DataType.List) {
                    uri = String.format(detailUri, getActivity().getPackageName(), getDataTypeIndex(), getItemId());
                }
                else {
                    uri = String.format(detailUri, getActivity().getPackageName(), getItemId());
                }

                break;

            // Loading detail content controls
            case ComponentCursor:
                // Asks for the control definitions configured for this data type and index, with
                // the package name as the authority part.
                uri = String.format(res.getString(R.string.detail_content_controls_uri),
                        getActivity().getPackageName(), getDataType(),
                        getDataTypeIndex());
                projection = res
                        .getStringArray(R.array.detail_content_controls_projection);
                // Sorting by SortId fixes the order in which addControls adds the controls to the
                // screen.
                sortOrder = "SortId ASC";

                break;

            default:
                break;
        }

        // Selection is always null, and selectionArgs is never set, so rows are picked only by the
        // URI.
        if (uri != null) {
            loader = new CursorLoader(getActivity(), Uri.parse(uri),
                    projection, null, selectionArgs, sortOrder);
        }

        return loader;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android
     * .support.v4.content.Loader, java.lang.Object)
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Loader ids not handled below are ignored here.
        LoaderId loaderId = LoaderId.fromId(loader.getId());

        switch (loaderId) {
            case MainCursor:
                // detailItem has to be set before the component loader starts, because addControl
                // builds every control from it.
                detailItem = buildDetailItem(cursor);

                // The listener is told before any controls exist. Only the record data is ready at
                // this point.
                listener.onDetailDataReady();

                // The component loader is chained here, so it is created only after the main
                // record is available.
                getLoaderManager().initLoader(LoaderId.ComponentCursor.getId(),
                        null, this);
                break;
            case ComponentCursor:
                addControls(cursor);
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android
     * .support.v4.content.Loader)
     */
    public void onLoaderReset(Loader<Cursor> loader) {
        // Ids other than the two listed are ignored.
        LoaderId loaderId = LoaderId.fromId(loader.getId());

        switch (loaderId) {
            case MainCursor:
                // Clears the adapter's cursor. The adapter is created in onActivityCreated after
                // the main loader starts.
                adapter.changeCursor(null);
                break;
            case ComponentCursor:
                break;
        }
    }

    /**
     * Builds one control from the current row of the component cursor. The ControlType code picks
     * a view, which is wrapped in a ControlController and appended to detail_layout. Rows that
     * give no controller add nothing. Nothing is built while detailItem is still null.
     */
    protected void addControl(Cursor cursor) {

        if (detailItem != null) {
            // The key joins "Custom", the settings prefix and "minimizedHeight" with no
            // separators, and the value defaults to 175. Only the description and list controls
            // use it.
            int minimizedHeight = getSettings().getInt(
                    "Custom" + settingsPrefix
                            + "minimizedHeight",
                    175);

            View control;
            boolean autoMinimize;

            ControlController controlController = null;

            ContentType contentType = ContentType.fromCode(cursor.getInt(cursor.getColumnIndex("ControlType")));
            int typeIndex = cursor.getInt(cursor.getColumnIndex("ControlTypeIndex"));
            String title = cursor.getString(cursor.getColumnIndex("Title"));
            String docUri = ((BaseFragmentActivity)getActivity()).getDocUri();
            // Per-row custom content, resolved against the item. A non-null value replaces the
            // matching item field and is used as is, with no fallback to that field.
            String custom = detailItem.resolveCustom(cursor.getString(cursor.getColumnIndex("Custom")));
            boolean allowMinimize = false;

            switch (contentType) {
                case MainImage:
                    if (custom == null) {
                        custom = detailItem.mainImage;
                    }

                    if (!StringUtils.isEmpty(custom)) {
                        autoMinimize = false;
                        control = new MainImageView(getActivity(),
                                getSettings(), getFragmentManager(), getImageFetcher(), custom);
                        controlController = new ControlController(getActivity(), control,
                                null, autoMinimize, null, getSettings(), null);
                    }
                    break;
                case TitleText:
                    if (custom == null) {
                        custom = detailItem.title;
                    }

                    if (!StringUtils.isEmpty(custom)) {
                        autoMinimize = false;
                        control = new DetailTextControlView(getActivity(),
                                DetailTextControlView.TextType.Title,
                                custom, getSettings(), settingsPrefix);
                        controlController = new ControlController(getActivity(), control,
                                null, autoMinimize, null, getSettings(), null);
                    }
                    break;
                case SubheadingText:
                    // The five detail info fields are passed together only when at least one is
                    // non-empty. Otherwise StatsController gets null.
                    String[] detailInfo = null;

                    if (StringUtils.isEmpty(detailItem.detailInfo1) && StringUtils.isEmpty(detailItem.detailInfo2) && StringUtils.isEmpty(detailItem.detailInfo3) &&
                            StringUtils.isEmpty(detailItem.detailInfo4) && StringUtils.isEmpty(detailItem.detailInfo5)) {

                        detailInfo = null;}
                    else {
                        detailInfo = new String[]{ detailItem.detailInfo1, detailItem.detailInfo2, detailItem.detailInfo3, detailItem.detailInfo4, detailItem.detailInfo5 };
                    }

                    // The stats control is always built. Visibility decides whether it shows.
                    control = new StatsController(getActivity(),
                                    detailInfo, detailItem.averageRating, detailItem.totalVotes, getSettings(),
                                    settingsPrefix);
                    controlController = new ControlController(getActivity(), control,
                                    null, true, title, getSettings(), null);
                    // Hidden only when there is no detail info and both the average rating and the
                    // vote total are zero. For example, empty info with an average rating of 3.5
                    // stays visible.
                    if (detailInfo == null && (detailItem.averageRating == 0d) && (detailItem.totalVotes == 0d)) {
                        controlController.setVisibility(View.GONE);
                    }
                    break;
                case DescriptionText:
                    if (custom == null) {
                        custom = detailItem.description;
                    }

                    if (!StringUtils.isEmpty(custom)) {
                        // Descriptions are collapsible to minimizedHeight, unlike the controls
                        // that pass a null height.
                        allowMinimize = true;

                        control = new DetailTextControlView(getActivity(),
                                DetailTextControlView.TextType.Description,
                                custom, getSettings(), settingsPrefix);
                        controlController = new ControlController(getActivity(), control,
                                minimizedHeight, allowMinimize, title, getSettings(), null);


                        //Description should auto show
                        if (expandDescription) {
                            // Expands only if the ExpandDescription setting was 1 when the
                            // activity was created.
                            controlController.expand();
                        }
                    }
                    break;
                case EmbeddedSlideshow:
                    // A slideshow id of 0 means the item has none, so no control is added.
                    if (detailItem.slideshowId != 0) {
                        autoMinimize = true;

                        control = new SlideshowView(getActivity(),
                                getSettings(), getImageFetcher(),
                                detailItem.slideshowId);
                        controlController = new ControlController(getActivity(), control,
                                null, autoMinimize, title, getSettings(), null);
                    }
                    break;
                case EmbeddedWebPage:
                    if (custom == null) {
                        custom = detailItem.webContent;
                    }

                    if (!StringUtils.isEmpty(custom)) {
                        autoMinimize = true;

                        control = new HtmlControlView(getActivity(),
                                getSettings(), custom);
                        controlController = new ControlController(getActivity(), control,
                                null, autoMinimize, title, getSettings(), null);
                    }
                    break;
                case Map:
                    // Skipped when the record has no map name, so items without a map get no map
                    // control.
                    if (!StringUtils.isEmpty(detailItem.mapName)) {
                        autoMinimize = true;
                        control = new MapControlView(getActivity(),
                                getSettings(), getFragmentManager(), detailItem.mapName,
                                detailItem.mapLocation, true);
                        controlController = new ControlController(getActivity(), control,
                                null, autoMinimize, title, getSettings(), null);
                    }
                    break;
                case SubmenuButtonBar:
                    // This control and the action button below are never collapsible and get no
                    // title.
                    autoMinimize = false;

                    control = new DetailSubmenuBarView(getActivity(), getImageFetcher(),
                            getSettings(), settingsPrefix, detailItem);
                    // The controller's loader listener is attached before load() runs, so the
                    // bar's load result reaches the controller.
                    controlController = new ControlController(getActivity(), control,
                            null, autoMinimize, null, getSettings(), null);
                    ((DetailSubmenuBarView) control)
                            .setOnControlLoadedListener(controlController
                                    .getControlLoaderListener());
                    ((DetailSubmenuBarView) control).load();
                    break;
                case StaticDetailActionButton:

                    autoMinimize = false;

                    // Loads its links through the ListLinks loader id and this row's
                    // ControlTypeIndex, reporting to the controller's loader listener.
                    control = new StaticDetailActionButton(getActivity(), getImageFetcher(), getSettings(), detailItem);
                    controlController = new ControlController(getActivity(), control,
                            null, autoMinimize, null, getSettings(), null);

                    ((StaticDetailActionButton) control)
                            .load(
                                    getLoaderManager(),
                                    LoaderId.ListLinks, typeIndex,
                                    controlController.getControlLoaderListener());

                    break;
                case ListVendors:
                case ListEvents:
                case ListItems:
                case ListVendorItems:
                case ListSubItems:
                case ListCustom:
                    // Every list type shares one view class. The loader id comes from
                    // fromControlType, so ListEvents loads with loader id 6 and the row's type
                    // index.
                    allowMinimize = true;

                    control = new ListControlView(getActivity(), getSettings(), docUri,
                            detailItem.id, getDataType(), getDataTypeIndex(), title);
                    controlController = new ControlController(getActivity(), control,
                            minimizedHeight, allowMinimize, title, getSettings(), ((ListControlView)control));
                    // Starts hidden, and the controller's list loader listener is handed to load.
                    controlController.setVisibility(View.GONE);
                    ((ListControlView) control)
                            .load(getLoaderManager(),
                                    LoaderId.fromControlType(contentType),
                                    typeIndex,
                                    controlController.getListLoaderListener());
                    break;
                case ListLinks:
                    // Links use a separate item list view, also hidden until the list loader
                    // listener is called.
                    allowMinimize = true;

                    control = new ItemListControlView(getActivity(), getSettings(), docUri,
                            detailItem.id, getDataType(), getDataTypeIndex(), title);
                    controlController = new ControlController(getActivity(), control,
                            minimizedHeight, allowMinimize, title, getSettings(), null);
                    controlController.setVisibility(View.GONE);
                    ((ItemListControlView) control)
                            .load(getLoaderManager(), LoaderId.ListLinks, typeIndex,
                                    controlController.getListLoaderListener());
                    break;
                case UserDataRatingsEditControl:
                    // Checked through the settings prefix rather than the type and index, so the
                    // edit control appears only when ratings are enabled for this prefix.
                    boolean ratingsEnabled = AppSettings.isPrefixFeatureEnabled(settingsPrefix,
                            FeatureFlag.RatingsEnabled);

                    if (ratingsEnabled) {
                        autoMinimize = true;

                        control = new RatingView(getActivity(), getSettings(),
                                getImageFetcher(), getItemId(),
                                getDataType(), getDataTypeIndex(), detailItem.rating, detailItem.averageRating);
                        controlController = new ControlController(getActivity(), control,
                                null, autoMinimize, title, getSettings(), null);
                    }
                    break;
                case UserDataVotesEditControl:
                    boolean votesEnabled = AppSettings.isPrefixFeatureEnabled(
                            settingsPrefix, FeatureFlag.VotesEnabled);

                    if (votesEnabled) {
                        autoMinimize = true;

                        // This fragment is passed in as the VoteListener.
                        control = new VoteView(getActivity(), getSettings(),
                                getImageFetcher(), getItemId(),
                                getDataType(), getDataTypeIndex(), detailItem.title, detailItem.vote, detailItem.totalVotes, this);
                        ((VoteView) control).setControlListener(controlListener);
                        controlController = new ControlController(getActivity(), control,
                        null, autoMinimize, title, getSettings(), null);
                    }
                    break;
                // Unrecognised control types add nothing.
                default:
                    controlController = null;
                    control = null;
                    break;
            }

            if (controlController != null) {
                // Controls go into detail_layout. This is a different view from the detailListLayout
                // field (detail_list_layout), which holds the base fragment's view.
                LinearLayout detailLayout = (LinearLayout) getView()
                        .findViewById(R.id.detail_layout);

                detailLayout.addView(controlController);
            }
        }
    }

    /**
     * Rebuilds every control from the component cursor. Clearing the layout first keeps a repeated
     * delivery from adding the same controls twice. Rows are handled in cursor order, which is
     * SortId order, and an empty cursor leaves the layout empty.
     */
    protected void addControls(Cursor cursor) {
        LinearLayout detailLayout = (LinearLayout) getView().findViewById(
                R.id.detail_layout);
        detailLayout.removeAllViews();

        if (cursor.moveToFirst()) {
            do {
                addControl(cursor);
            } while (cursor.moveToNext());
        }

    }

    @Override
    public void showDialog(final DialogFragment dialog, final String tag) {
        // Shows the dialog with this fragment's fragment manager under the given tag.
        dialog.show(getFragmentManager(), tag);
    }

    /**
     * Kept as an overridable method so subclasses can change how a row becomes a DetailItem. It
     * passes the settings and prefix so the item can use per-type settings.
     */
    protected DetailItem buildDetailItem(Cursor cursor) {
        return DetailItem.fromCursor(getSettings(), settingsPrefix, getDataType(),
                getDataTypeIndex(), cursor);
    }

    /**
     * With false it only reports the current state. With true it flips the favorite, records the
     * add or remove through DisplayUtils with this record's share info, and moves the total by
     * one. For example, favorite true and toggleFavorite(true) returns false and lowers the total
     * by 1. A null argument throws NullPointerException when unboxed.
     */
    public boolean toggleFavorite(Boolean setValue) {
        if (!setValue) {
            return detailItem.favorite;
        }
        else if (detailItem.favorite) {
            detailItem.favorite = false;
            DisplayUtils.removeFavorite(getActivity(),
                    getSettings(), createShareInfo(), getDataType(),
                    getDataTypeIndex());
            adjustFavoriteCount(-1);

            return detailItem.favorite;
        }
        else {
            detailItem.favorite = true;
            DisplayUtils.addFavorite(getActivity(),
                    getSettings(), createShareInfo(), getDataType(),
                    getDataTypeIndex());
            adjustFavoriteCount(1);

            return detailItem.favorite;
        }
    }

    public void setNotes(String notes) {
        // Only the in-memory item changes here.
        detailItem.notes = notes;
    }

    /**
     * Opens the social share screen by class name, built from the class name format and
     * "SocialShareActivity". An empty message falls back to the item's share text.
     */
    public void shareMessage(String message) {
        Intent intent = new Intent();
        intent.setClassName(getActivity().getPackageName(),
                String.format(getClassNameFormat(), "SocialShareActivity"));

        if (!StringUtils.isEmpty(message)) {
            intent.putExtra("com.seedlabs.message", message);
        } else {
            intent.putExtra("com.seedlabs.message", detailItem.shareText);
        }

        startActivity(intent);
    }

    protected DetailAdapter createAdapter() {
        // The text color comes from the DetailTextColor setting, with the given default string
        // when it is absent.
        return new DetailAdapter(getActivity(), null, ColorUtils.parseColor(getSettings()
                .getString("DetailTextColor", "FF40FF00")), getImageFetcher());
    }

    /**
     * Copies the display fields of the loaded item into a new ShareInfo. It needs detailItem to be
     * set.
     */
    public ShareInfo createShareInfo() {
        ShareInfo shareInfo = new ShareInfo();

        shareInfo.description = detailItem.description;
        shareInfo.subtitle = detailItem.subtitle;
        // The long id is narrowed to int here.
        shareInfo.id = (int) getItemId();
        shareInfo.link = detailItem.link;
        shareInfo.title = detailItem.title;
        shareInfo.image = detailItem.image;

        return shareInfo;
    }

    public DetailItem getDetailItem() {
        return detailItem;
    }

    /**
     * Changes the cached favorite total only when total favorites are enabled for this prefix, and
     * clamps it at zero. A total of 0 with a change of -1 stays 0.
     */
    public void adjustFavoriteCount(int changeAmount) {
        boolean totalFavoritesEnabled = AppSettings.isPrefixFeatureEnabled(settingsPrefix,
                FeatureFlag.TotalFavoritesEnabled);

        if (totalFavoritesEnabled) {
            detailItem.totalFavorites += changeAmount;

            if (detailItem.totalFavorites < 0) {
                detailItem.totalFavorites = 0;
            }
        }
    }

    /**
     * Discards the current main query and runs it again. When it finishes, onLoadFinished rebuilds
     * detailItem and tells the listener again.
     */
    public void reloadData() {
        getLoaderManager().restartLoader(LoaderId.MainCursor.getId(), null,
                this);
    }

    /**
     * Must be called before the controls are built to reach vote controls, which take the listener
     * at creation.
     */
    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * Protected, so only applyDataType, state restore and subclasses change the type after
     * creation.
     */
    protected void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getDataTypeIndex() {
        return dataTypeIndex;
    }

    protected void setDataTypeIndex(int dataTypeIndex) {
        this.dataTypeIndex = dataTypeIndex;
    }

    /**
     * Read only when description controls are built, so a later change affects only controls built
     * afterwards.
     */
    protected void setExpandDescription(boolean set) {
        this.expandDescription = set;
    }

}
