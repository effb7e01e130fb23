package com.seltetec.nfmedia.models;

/** Location from the Sina IP lookup. */
public class LocationModel extends com.seltetec.nfmedia.model.LocationModel {
}
