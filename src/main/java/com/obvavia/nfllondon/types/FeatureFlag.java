package com.obvavia.nfllondon.types;

/**
 * Features of a data type, combined as a bit field under the setting "<prefix>FeatureFlags".
 * The app-wide flags are FeatureFlags.
 */
public enum FeatureFlag implements CodedValue {
    None(0x0),
    FavoritesEnabled(0x1),
    RatingsEnabled(0x2),
    VotesEnabled(0x4),
    TotalFavoritesEnabled(0x8),
    AvgRatingEnabled(0x10),
    TotalVotesEnabled(0x20);

    private int code;
    FeatureFlag(int c){
        code = c;
    }

    public int getCode(){
        return code;
    }
}
