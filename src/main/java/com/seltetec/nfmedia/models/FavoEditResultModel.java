package com.seltetec.nfmedia.models;

/** Result of /voteFlow/del_favo. */
public class FavoEditResultModel extends com.seltetec.nfmedia.model.FavoEditResultModel_Old {
}
