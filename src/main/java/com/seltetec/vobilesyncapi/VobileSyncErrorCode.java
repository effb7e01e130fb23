package com.seltetec.vobilesyncapi;

/**
 * Error codes that can be returned via the {@link VobileSyncQueryActivityCallbacks#didFailWithError} 
 * or the {@link com.seltetec.vobilesyncapi.VobileSyncService.OnConnectListener#onConnectionFailed}
 * callbacks
 */
public enum VobileSyncErrorCode
{
	/**
	 * A protocol error occurred during the service connection process
	 */
	VobileSyncServiceConnectionProtocolError    (-10001),
	/**
	 * A communication error occurred during the service connection process
	 */
	VobileSyncServiceConnectionCommunicationError (-10002),
	/**
	 * The service connection is occupied.
	 */
	VobileSyncServiceConnectionOccupied (-10003),
	/**
	 * The service connection is in an inconsistent state
	 */
	VobileSyncServiceConnectionInconsistentState (-10004),
	/**
	 * An unknown error occurred during the service connection process
	 */
	VobileSyncServiceConnectionUnknownError (-10005),
	/**
	 * The underlying service is already connected
	 */
	VobileSyncServiceAlreadyConnected (-10006),
	/**
	 * The underlying service is not connected
	 */
	VobileSyncServiceNotConnected (-10007),
	/**
	 * A protocol error occurred during an attempt to create a new query
	 */
	VobileSyncServiceCreateQueryProtocolError (-10008),
	/**
	 * A communication error occurred during an attempt to create a new query
	 */
	VobileSyncServiceCreateQueryCommunicationError (-10009),
	/**
	 * An unknown error occurred during an attempt to create a new query
	 */
	VobileSyncServiceCreateQueryUnknownError (-10010),
	/**
	 * Cannot create new query because another query is active.
	 */
	VobileSyncServiceActiveQueryExists (-10011),
	/**
	 * A protocol error occurred during an attempt to refresh session
	 */
	VobileSyncServiceSessionRefreshProtocolError (-10012),
	/**
	 * A communication error occurred during an attempt to refresh session
	 */
	VobileSyncServiceSessionRefreshCommunicationError (-10013),
	/**
	 * An unknown error occurred during an attempt to refresh session
	 */
	VobileSyncServiceSessionRefreshUnknownError (-10014),
	/**
	 * The connection request has timed out
	 */
	VobileSyncServiceConnectionTimedOut (-10015),
	/**
	 * An error occurred while loading the hint source.
	 */
	VobileSyncServiceLoadHintSourceError (-10016),

	/**
	 * Query type is undefined.
	 */
	VobileSyncQueryTypeUndefined (-20001),
	/**
	 * The query is not ready.
	 */
	VobileSyncQueryNotReady (-20002),
	/**
	 * The query is not querying.
	 */
	VobileSyncQueryIsNotQuerying (-20003),
	/**
	 * No image has been taken.
	 */
	VobileSyncQueryImageNotTaken (-20004),
	/**
	 * A network error occurred.
	 */
	VobileSyncQueryNetworkError (-20005),
	/**
	 * Audio metering cannot be enabled.
	 */
	VobileSyncQueryCannotEnableAudioMetering (-20006),
	/**
	 * The audio device failed to initialize.
	 */
	VobileSyncQueryAudioDeviceInitFailed (-20007),
	/**
	 * A failure occurred while uploading data to the VobileSync server
	 */
	VobileSyncQueryUploadFailed (-20008),
	/**
	 * The query was invoked for an incorrect query type.
	 */
	VobileSyncQueryIncorrectTypeInvocation (-20009),
	/**
	 * Cannot retrieve related content for the match found.
	 */
	VobileSyncQueryGetContentFailed (-20010),
	/**
	 * No match was found for the query
	 */
	VobileSyncQueryNoMatch (-20011),
	/**
	 * The hints for the query cannot be loaded.
	 */
	VobileSyncQueryCannotLoadHints (-20012),
	/**
	 * The query was interrupted.
	 */
	VobileSyncQueryInterrupted (-20013),
	/**
	 * The user cancelled the query
	 */
	VobileSyncQueryUserCancelled (-20014),
	/**
	 * The configuration URL was not found.
	 */
	VobileSyncConfURLNotFound (-30001),
	/**
	 * The configuration file failed to parse.
	 */
	VobileSyncConfFileParsingError (-30002),
	/**
	 * The configuration file has an incorrect version.
	 */
	VobileSyncConfVersionError (-30003),
	/**
	 * The configuration contains an invalid host or port.
	 */
	VobileSyncConfHostOrPortError (-30004),
	/**
	 * The configuration specifies no query.
	 */
	VobileSyncConfNoQuery (-30005),
	/**
	 * No hint source is available.
	 */
	VobileSyncConfHintSourceNotAvailable (-30006),
	/**
	 * The configured hint source is invalid.
	 */
	VobileSyncConfInvalidHintSource (-30007);

	/**
	 * The numeric error code that corresponds to a value.
	 */
	public int code;
	
	/**
	 * Codes are grouped by range. -10001 to -10016 cover service connection, query creation and
	 * session refresh. -20001 to -20014 cover a running query. -30001 to -30007 cover
	 * configuration.
	 */
	private VobileSyncErrorCode(int code)
	{
		// This code is separate from ordinal(). Values sent to or compared against the server side
		// should use this field, because reordering the constants changes ordinal() but not code.
		this.code = code;
	}	
}
