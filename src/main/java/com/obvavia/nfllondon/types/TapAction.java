/*
 * Enumerates what tapping an item does, with codes equal to ordinals so a code indexes the values
 * array directly.
 */
package com.obvavia.nfllondon.types;

public enum TapAction implements CodedValue {
    NoActionType(0x0),
    OpenVideo(0x1), OpenSlideshow(0x2), OpenStoryView(0x3), OpenURL(0x4), OpenEvent(0x5), OpenPushNotification(0x6);

    public static final TapAction DEFAULT = NoActionType;

    private int code;
    private static final TapAction[] allValues = TapAction.values();
    TapAction(int c){
        code = c;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Similar to a HashMap mapping from a tap action code to its enumerator.
     */
    public static TapAction fromCode(int code) {
        // A code outside 0 to 6, such as -1 or 7, throws on the array access, is caught, and
        // yields NoActionType.
        try {
            return allValues[code];
        } catch (Exception e){}

        return DEFAULT;
    }
}
