/*
 * Enumerates the actions the app can perform, each tagged with a fixed integer code, and resolves
 * a code back to its constant. The static block runs once at class load and fills a
 * code-to-constant map from values(), so fromCode is a single hash lookup. Codes run from -4 to
 * 0x25 with no two alike; a repeated code would make the later constant replace the earlier one in
 * the map.
 */
package com.obvavia.nfllondon.types;

import java.util.HashMap;
import java.util.Map;

public enum ActionType implements CodedValue {
    /**
     * Custom action types.
     */
    ContactCapture(-4),
    /**
     * Display the terms of use
     */
    TermsOfUse(-3),
    /**
     * Sends the application feedback
     */
    SendFeedback(-2),
    /**
     * Login with a social service
     */
    SocialLogin(-1),
    None(0x0),
    List(0x1),
    Detail(0x2),
    CachedHTML(0x3),
    ChangeInstance(0x4),
    Custom(0x5),
    DialPhone(0x6),
    Directions(0x7),
    EventInfoList(0x8),
    EventInfoDetail(0x9),
    FeaturedContentList(0xA),
    MothershipHome(0xB),
    MothershipChildApp(0xC),
    MothershipChildEventList(0xD),
    Map(0xE),
    PhotoEditor(0xF),
    PlayVideo(0x10),
    ScavengerHunt(0x11),
    SendEmail(0x12),
    SendSMS(0x13),
    Settings(0x14),
    SharePhoto(0x15),
    ShareStatus(0x16),
    ShowLighter(0x17),
    SlackerRadio(0x18),
    Slideshow(0x19),
    Trailer(0x1A),
    OpenURL(0x1B),
    Weather(0x1C),
    Trivia(0x1D),
    Feed(0x1E),
    FeedGroup(0x1F),
    SubMenu(0x20), OpenStoryView(0x21), Timeline(0x22),
    CardSlider(0x23),

    StaticDetail(0x24),
    SendMyLocationSMS(0x25);

    private int code;

    private static final Map<Integer, ActionType> codeMap = new HashMap<Integer, ActionType>();

    static {
        for (ActionType t : ActionType.values()) {
            codeMap.put(t.getCode(), t);
        }
    }

    ActionType(int c){
        code = c;
    }

    @Override
    public int getCode(){
        return code;
    }


    /**
     * Returns null for any code with no constant, such as 0x26 or -5, so callers must handle a
     * null result.
     */
    public static ActionType fromCode(int code) {
        return codeMap.get(code);
    }
}
