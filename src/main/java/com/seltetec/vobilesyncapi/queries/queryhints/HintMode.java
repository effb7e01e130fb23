package com.seltetec.vobilesyncapi.queries.queryhints;

/**
 * possible values for hint mode.
 */
public enum HintMode {
    /**
     * value gives each mode's numeric code, 0 for stable and 1 for recycled.
     */
    STABLE(0),
    RECYCLED(1);
    public int value;
    HintMode(final int v) { value = v; }
}
