package com.obvavia.nfllondon.types;

import com.obvavia.nfllondon.R;
import com.obvavia.nfllondon.utils.AppSettings;

/**
 * List mainCellFormat enumerator and utility methods.
 */
public enum CellFormat implements CodedValue {
    /**
     * Codes must equal declaration order (0 to 0xc), because fromCode indexes allValues by code.
     */
    None(0x0),
    Image_OneLine(0x1),
    Image_TwoLine(0x2),
    Image_ThreeLine(0x3),
    Image_ThreeLine_LineOneWrap(0x4),
    OneLine(0x5),
    TwoLine(0x6),
    ThreeLine(0x7),
    ThreeLine_LineOneWrap(0x8),
    OneLine_Link(0x9), Timeline_Small(0xa), Timeline_Large(0xb), Feedinator(0xc);

    public static final CellFormat DEFAULT = None;

    private int code;
    private static final CellFormat[] allValues = CellFormat.values();
    CellFormat(int c){
        code = c;
    }

    @Override
    public int getCode(){
        return code;
    }

    /**
     * Similar to a HashMap mapping from a cellFormat code to its enumerator.
     * This method is used in reading settings from AppSettings, when the
     * parsing their value.
     */
    public static CellFormat fromCode(int code) {
        try {
            // Negative or too-large codes, including the -1 read for a missing setting, fall back
            // to DEFAULT.
            return allValues[code];
        } catch (Exception e){}

        return DEFAULT;
    }

    public static CellFormat readFromSettings(AppSettings settings, DataType type, int index) {
        return readFromPrefix(settings, DataType.settingPrefix(type, index));
    }

    public static CellFormat readFromPrefix(AppSettings settings, String prefix) {
        // The key is the prefix plus "CellFormat", e.g. prefix "Event" gives "EventCellFormat".
        return fromCode(settings.getInt( String.format("%1$sCellFormat", prefix), -1 ));
    }


    /**
     * Map the mainCellFormat to its layout resource.
     * @param f - the mainCellFormat to query.
     * @return - the layout to be used for cells of the given
     * type.
     */
    public static int layoutResource(CellFormat f) {
        switch (f) {
        case None:
            return R.layout.cell_blank;
        case Image_OneLine:
            return R.layout.cell_image_oneline;
        case Image_TwoLine:
            return R.layout.cell_image_twoline;
        case Image_ThreeLine:
            return R.layout.cell_image_threeline;
        case Image_ThreeLine_LineOneWrap:
            return R.layout.cell_image_threeline_lineonewrap;
        case OneLine:
            return R.layout.cell_oneline;
        case TwoLine:
            return R.layout.cell_twoline;
        case ThreeLine:
            return R.layout.cell_threeline;
        case ThreeLine_LineOneWrap:
            return R.layout.cell_threeline_lineonewrap;
        case OneLine_Link:
            return R.layout.cell_oneline_link;
        // Both timeline sizes share one base layout.
        case Timeline_Small:
        case Timeline_Large:
            return R.layout.cell_timeline_base;
        case Feedinator:
            return R.layout.cell_feedinator_type;
        }

        //default
        return f == DEFAULT ? -1 : CellFormat.layoutResource(DEFAULT);
    }

    /**
     * Indicates whether this cell type contains an image.
     */
    public static boolean hasImage(CellFormat f) {
        // Only the text formats below return false; None, Timeline and Feedinator count as having
        // an image.
        switch (f) {
        case OneLine:
        case TwoLine:
        case ThreeLine:
        case ThreeLine_LineOneWrap:
        case OneLine_Link:
            return false;
        }

        //default
        return true;
    }

    public static CellFormat forActionType( TapAction action ) {
        // Only video and slideshow taps get the large cell; any other value, including null, gives
        // Timeline_Small.
        if( action == TapAction.OpenVideo || action == TapAction.OpenSlideshow)
            return Timeline_Large;
        else
            return Timeline_Small;
    }
}
