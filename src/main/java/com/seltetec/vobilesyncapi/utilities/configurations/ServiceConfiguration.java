package com.seltetec.vobilesyncapi.utilities.configurations;

import com.seltetec.vobilesyncapi.VobileSyncQueryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The service configuration, holding host, ports, queries and hint sources.
 */
public final class ServiceConfiguration implements Cloneable {
	String host;
	int port, sslPort;
	Map<VobileSyncQueryType, QueryConfiguration> queries;
	Map<VobileSyncQueryType, ArrayList<HintSourceConfiguration>> hintSources;
	boolean allowLogs;
	
	public final boolean isAllowLogs() {
		return allowLogs;
	}
	public final String getHost() {
		return host;
	}
	public final int getPort() {
		return port;
	}
	public final int getSslPort() {
		return sslPort;
	}
	
	/**
	 * Only the parser creates instances, so every map starts non-null and empty; host stays null
	 * until a ServiceHost element sets it.
	 */
	static ServiceConfiguration createDefault() {
		ServiceConfiguration cfg = new ServiceConfiguration();
		cfg.port = 80;
		cfg.sslPort = 443;
		cfg.queries = new HashMap<VobileSyncQueryType, QueryConfiguration>(4);
		cfg.hintSources = new HashMap<VobileSyncQueryType, ArrayList<HintSourceConfiguration>>(4);
		// Logging stays on unless the file gives exactly "false".
		cfg.allowLogs = true;
		return cfg;
	}
	
	/**
	 * Retrieve a query configuration item.
	 * @param	type	the type of query
	 * @return	the query configuration
	 */
	public final QueryConfiguration getQuery(VobileSyncQueryType type) {
		return queries.get(type);
	}
	/**
	 * Retrieve a list of hint sources for a specified type.
	 * @param	type	the type of query
	 * @return	the list of hint sources
	 */
	public final ArrayList<HintSourceConfiguration> getHintSources(VobileSyncQueryType type) {
		// Returns null when no hint source of this type was parsed, never an empty list; callers
		// must check for null.
		return hintSources.containsKey(type) ? hintSources.get(type) : null;
	}
	
	public final boolean hasHost() {
		// An empty host counts as missing, the same test the parser applies when a query does not
		// use hints.
		return this.host != null && this.host.length() > 0;
	}
	
	@Override
	public final String toString() {
        return String.format("Configuration -> host:%s port:%d sslport:%d\nqueries:%s\nhints:%s\n", this.host, this.port, this.sslPort, this.queries.toString(), this.hintSources.toString());
    }
}
