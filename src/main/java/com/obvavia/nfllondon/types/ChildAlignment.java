package com.obvavia.nfllondon.types;

/**
 * How a container places its child views: Padding keeps the full width inside the padding,
 * Center centres them.
 */
public enum ChildAlignment {
    Padding,
    Center
}
