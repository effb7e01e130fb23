/*
 * A Serializable wrapper around a list of Snapshot entries, each holding one url.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;
import java.util.List;

/** High-definition screenshots from /mpool/playback4. */
public class HighDefinitionImgModel implements Serializable {
    /**
     * Null until set, so callers check it before iterating.
     */
    private List<Snapshot> snapshots;

    public List<Snapshot> getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(List<Snapshot> snapshots) {
        this.snapshots = snapshots;
    }
}
