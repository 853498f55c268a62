package com.obvavia.nfllondon.activities.interfaces;

/**
 * A container that tells its children the horizontal margin to keep.
 */
public interface LayoutHost {

    int getXMarginForChildren();
}
