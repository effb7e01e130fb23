/*
 * A Serializable wrapper of a single text value named snapshot; HighDefinitionImgModel keeps a
 * list of these.
 */
package com.seltetec.nfmedia.model;

import java.io.Serializable;

/** One screenshot url. */
public class Snapshot implements Serializable {
    private String snapshot;

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }
}
