package com.obvavia.nfllondon.types;

import java.util.HashMap;
import java.util.Map;

/**
 * Feature flags, combined as a bit field.
 */
public enum FeatureFlags implements CodedValue {
    /**
     * No feature flag set
     */
    None(0x0),
    /**
     * Application Settings screen
     */
    SettingsEnabled(0x1),
    /**
     * Weather option
     */
    WeatherEnabled(0x2),
    /**
     * Hide Titles in list UI
     */
    HideTitles(0x4),
    /**
     * Ticker enabled
     */
    TickerEnabled(0x8),
    /**
     * Countdown enabled
     */
    CountDownEnabled(0x10),
    /**
     * Status sharing enabled
     */
    StatusEnabled(0x20),
    /**
     * Photo sharing enabled
     */
    PhotoEnabled(0x40),
    /**
     * Application has sync turned on
     */
    SyncEnabled(0x80),
    /**
     * Indicates featured content in the menu
     */
    MenuFeatureEnabled(0x100),
    /**
     * Will hide the drop-shadow from FeaturedContent
     */
    FeaturedHideShadow(0x200),
    /**
     * Will make uncached html work
     */
    DontCacheHtml(0x400),
    /**
     * Indicates the overlay requires a border
     */
    OverlayRequiresBorder(0x800),
    /**
     * Indicates that the app should auto hide the Seedweb navigation bar
     */
    AutoHideSeedwebNavBar(0x1000),
    /**
     * Geographic push notifications are enabled
     */
    GeoPushNotification(0x2000),
    /**
     * Contact Capture Plugin
     */
    ContactCaptureEnabled(0x4000),
    /**
     * Hide's the My Schedule button and list
     */
    HideMySchedule(0x8000),
    /**
     * Enable multiple instance scheduled events
     */
    MultipleInstanceSchedules(0x10000),
    /**
     * Show the instance selector UI in multi-instance apps
     */
    ShowInstanceSelector(0x20000),
    /**
     * Turn on PFStore
     */
    PFStoreEnabled(0x40000),
    /**
     * Turn on PFStockPhotos
     */
    PFStockPhotosEnabled(0x80000),
    /**
     * Adds a link to the Terms of Service
     */
    ShowTermsOfUse(0x100000),
    /**
     * Removes the banner from the settings screen
     */
    HideSettingsBanner(0x200000),
    /**
     * Removes the feedback button from settings screen
     */
    HideSettingsFeedback(0x400000);

    /**
     * Holds single-bit codes only, so a combined feature value does not resolve here; test each
     * flag with FlagUtil.hasFlag.
     */
    private static final Map<Integer, FeatureFlags> codeMap = new HashMap<Integer, FeatureFlags>();

    static {
        for (FeatureFlags t : FeatureFlags.values()) {
            codeMap.put(t.getCode(), t);
        }
    }
    /**
     * Codes use each bit from 0x1 to 0x400000 in turn, so a new flag needs the next unused single
     * bit within the int.
     */
    private int code;
    FeatureFlags(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }

}
