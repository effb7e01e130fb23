/*
 * Holds the settings for one query: type, live mode, camera ID, duration, the hint and sync flags
 * and a sync adjustment. createDefault supplies the starting values, and the configuration parser
 * fills the fields while it reads a Query element. fromParameters builds a per-call configuration
 * by copying a stored one, or a default, and then overriding the live mode and duration from a
 * parameter map.
 */
package com.seltetec.vobilesyncapi.utilities.configurations;

import com.seltetec.vobilesyncapi.VobileSyncQuery.VobileSyncQueryParameterKey;
import com.seltetec.vobilesyncapi.VobileSyncQuery.VobileSyncQueryParameterValue;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;

import java.util.Map;

/**
 * The configuration of a query.
 */
public class QueryConfiguration implements Cloneable {
	/** Respectively the type, liveMode, cameraid, query timeout, hint usage, sync permission and sync adjustment values. */
	VobileSyncQueryType type;
	VobileSyncQueryParameterValue liveMode;
	int cameraId;
	int duration;
	/**
	 * The parser sets this to true only when the UseHints text is exactly true. When the Query
	 * element ends, an audio query with this flag set is retyped to audio using hints.
	 */
	boolean useHints;
	boolean allowSync;
	double syncAdjust;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
	public final int getDuration() {
		return duration;
	}
	public final void setDuration(int duration) {
		this.duration = duration;
	}
	public final int getCameraId() {
		return cameraId;
	}
	public final VobileSyncQueryType getType() {
		return type;
	}
	public final VobileSyncQueryParameterValue getLiveMode() {
		return liveMode;
	}
	public final boolean isAllowSync() {
		return allowSync;
	}
	
	static QueryConfiguration createDefault() {
		QueryConfiguration qryCfg = new QueryConfiguration();
		qryCfg.type = VobileSyncQueryType.VobileSyncQueryTypeNotDefined;
		qryCfg.liveMode = VobileSyncQueryParameterValue.Both;
		qryCfg.cameraId = 0;
		qryCfg.duration = 10;
		qryCfg.useHints = false;
		qryCfg.allowSync = false;
		qryCfg.syncAdjust = 0;
		return qryCfg;
	}
	
	public static QueryConfiguration fromParameters(VobileSyncQueryType type, Map<VobileSyncQueryParameterKey, VobileSyncQueryParameterValue> parameters, QueryConfiguration defaultQueryCfg) {
		QueryConfiguration qryParamCfg = null;

		// With no stored configuration, the given type is used. Otherwise the copy keeps the
		// stored type and the type argument is ignored. For example, type video, a null default
		// and a map holding only QueryTimeout give type video, live mode Both and the timeout's
		// value as the duration.
		if(defaultQueryCfg == null) {
			qryParamCfg = QueryConfiguration.createDefault();
			qryParamCfg.type = type;
		} else {
			qryParamCfg = defaultQueryCfg.copy();
		}
		
		if(parameters != null) {
			// livemode
			if(parameters.containsKey(VobileSyncQueryParameterKey.LiveQuery)) {
				VobileSyncQueryParameterValue liveQry = parameters.get(VobileSyncQueryParameterKey.LiveQuery);
				qryParamCfg.liveMode = liveQry;
			}
	
			// query timeout
			if(parameters.containsKey(VobileSyncQueryParameterKey.QueryTimeout)) {
				VobileSyncQueryParameterValue qryTimeout = parameters.get(VobileSyncQueryParameterKey.QueryTimeout);
				qryParamCfg.duration = qryTimeout.value;
			}
		}
		
		return qryParamCfg;
	}
	
	@Override
	public String toString() {
		return String.format("QueryConfiguration -> type:%s useHints:%b livemode:%s cameraID:%d duration:%d", type.toString(), useHints, liveMode, cameraId, duration);
	}
	
	private QueryConfiguration copy() {
		QueryConfiguration cfg = createDefault();
		cfg.type = type;
		cfg.liveMode = liveMode;
		cfg.cameraId = cameraId;
		cfg.duration = duration;
		cfg.useHints = useHints;
		cfg.allowSync = allowSync;
		cfg.syncAdjust = syncAdjust;
		return cfg;
	}
}
