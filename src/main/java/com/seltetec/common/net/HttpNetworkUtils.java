package com.seltetec.common.net;

/**
 * The same static API as com.seltetec.common.share.net.HttpNetworkUtils, under the package its callers import.
 */
public class HttpNetworkUtils extends com.seltetec.common.share.net.HttpNetworkUtils {
}
