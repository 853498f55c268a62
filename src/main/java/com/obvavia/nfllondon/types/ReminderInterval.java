/*
 * Enumerates reminder lead times whose codes equal their ordinals and converts each to seconds.
 */
package com.obvavia.nfllondon.types;

public enum ReminderInterval implements CodedValue {
    None(0),
    FifteenMinutes(1),
    HalfHour(2),
    OneHour(3);

    private static final ReminderInterval[] allValues = ReminderInterval.values();

    ReminderInterval(int code) {
        this.code = code;
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * For example HalfHour gives 30*60 = 1800; None falls to the default and gives 0.
     */
    public int getSeconds() {
        switch (this) {
        case FifteenMinutes:
            return 15*60;
        case HalfHour:
            return 30*60;
        case OneHour:
            return 60*60;
        default:
            return 0;
        }
    }
    
    private int code;
    
    /**
     * The index is an ordinal from 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static ReminderInterval fromIndex(int index) {
        return allValues[index];
    }

}
