package com.seltetec.nfmedia.models;

import com.seltetec.nfmedia.model.FavoEntity_Old;

/** A favourite of the old screens; the same record as model.FavoEntity_Old. */
public class FavoEntity extends FavoEntity_Old {
}
