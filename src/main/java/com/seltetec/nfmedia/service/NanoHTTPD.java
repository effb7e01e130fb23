package com.seltetec.nfmedia.service;

/**
 * The local HTTP server HttpDService extends. The one implementation is
 * com.seltetec.common.net.NanoHTTPD (also used by MainActivityNineGrid's font server); this class
 * only keeps the name HttpDService uses in its own package.
 */
public abstract class NanoHTTPD extends com.seltetec.common.net.NanoHTTPD {

	public NanoHTTPD(String hostname, int port) {
		super(hostname, port);
	}
}
