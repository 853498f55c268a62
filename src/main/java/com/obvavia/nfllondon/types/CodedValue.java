package com.obvavia.nfllondon.types;

/**
 * An enumerator that carries an integer code.
 */
public interface CodedValue {

    /**
     * FlagUtil.hasFlag reads this code from any implementer.
     */
    public int getCode();
}
