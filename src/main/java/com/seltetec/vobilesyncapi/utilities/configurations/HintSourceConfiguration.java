/*
 * Holds the settings for one hint source: where hints come from, the login for that source, the
 * live mode, the matching thresholds, the sample bounds and an encryption flag. createDefault
 * gives every field a starting value. The configuration parser then writes the fields directly
 * while it is inside a HintSource element, and files the finished object in the service
 * configuration's per-type list. Callers read the values back through the getters, and clone
 * returns a separate object with the same values.
 */
package com.seltetec.vobilesyncapi.utilities.configurations;

import com.seltetec.vobilesyncapi.VobileSyncQuery.VobileSyncQueryParameterValue;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;

/**
 * The configuration of a hint source.
 */
public final class HintSourceConfiguration implements Cloneable {
	/** Respectively the type, source, authentication name/pass, livemode, threshold and sample values, data encryption and priority. */
	protected VobileSyncQueryType type;
	protected String source;
	protected String sourceAuthName;
	protected String sourceAuthPass;
	/**
	 * Stays Undefined unless a LiveMode element reads both, live or nonlive. If this is the only
	 * hint source for its type, the parser later copies in the live mode of the matching query
	 * that uses hints, and reports an error if the value is still Undefined.
	 */
	protected VobileSyncQueryParameterValue liveMode;
	protected int absThresh;
	protected int incThresh;
	protected int relThresh;
	protected int weaThresh;
	protected int minSample;
	protected int maxSample;
	/**
	 * Starts as true. The parser clears it only when the data_encripted text is exactly 0, so any
	 * other text leaves it true.
	 */
	protected boolean dataEncrypted;
	private int priority;
	
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Builds a new object from createDefault and then overwrites every field, without calling
		// Object.clone, so this body never throws CloneNotSupportedException.
		HintSourceConfiguration cfg = HintSourceConfiguration.createDefault();
		cfg.type = this.type;
		cfg.source = this.source;
		cfg.sourceAuthName = this.sourceAuthName;
		cfg.sourceAuthPass = this.sourceAuthPass;
		cfg.absThresh = this.absThresh;
		cfg.incThresh = this.incThresh;
		cfg.relThresh = this.relThresh;
		cfg.weaThresh = this.weaThresh;
		cfg.minSample = this.minSample;
		cfg.maxSample = this.maxSample;
		cfg.dataEncrypted = this.dataEncrypted;
		cfg.priority = this.priority;
		cfg.liveMode = this.liveMode;
		return cfg;
	}
	
	public final VobileSyncQueryParameterValue getLiveMode() {
		return liveMode;
	}
	public final int getPriority() {
		return priority;
	}
	public final void setPriority(int i) {
		this.priority = i;
	}
	public final VobileSyncQueryType getType() {
		return type;
	}
	public final int getMinSample() {
		return minSample;
	}
	public final int getMaxSample() {
		return maxSample;
	}
	public final String getSource() {
		return source;
	}
	public final String getSourceAuthName() {
		return sourceAuthName;
	}
	public final String getSourceAuthPass() {
		return sourceAuthPass;
	}
	public final int getAbsThresh() {
		return absThresh;
	}
	public final int getIncThresh() {
		return incThresh;
	}
	public final int getRelThresh() {
		return relThresh;
	}
	public final int getWeaThresh() {
		return weaThresh;
	}
	public final boolean isDataEncrypted() {
		return dataEncrypted;
	}

	static HintSourceConfiguration createDefault() {
		HintSourceConfiguration hs_cfg = new HintSourceConfiguration();
		hs_cfg.type = VobileSyncQueryType.VobileSyncQueryTypeNotDefined;
		hs_cfg.source = "";
		hs_cfg.sourceAuthName = null;
		hs_cfg.sourceAuthPass = null;
		hs_cfg.priority = 1;
		hs_cfg.liveMode = VobileSyncQueryParameterValue.Undefined;
		hs_cfg.absThresh = 7;
		hs_cfg.incThresh = 2;
		hs_cfg.relThresh = 4;
		hs_cfg.weaThresh = 3;
		hs_cfg.minSample = 3;
		hs_cfg.maxSample = 5;
		hs_cfg.dataEncrypted = true;
		return hs_cfg;
	}
	
	@Override
	public final String toString() {
		return String.format("TVSYNCHintSourceConfiguration -> type:%s src:%s livemode:%s", this.type.toString(), this.source, this.liveMode);
	}
}
