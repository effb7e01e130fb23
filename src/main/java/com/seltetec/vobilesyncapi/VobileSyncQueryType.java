package com.seltetec.vobilesyncapi;

/**
 * Enumeration that specifies query type 
 */
public enum VobileSyncQueryType
{
	/**
	 * Query type is not defined.
	 */
	VobileSyncQueryTypeNotDefined,

	/**
	 * Image match query type
	 */
	VobileSyncQueryTypeImage,

	/**
	 * Audio match query type.
	 */
	VobileSyncQueryTypeAudio,

	/**
	 * Video match query type.
	 */
	VobileSyncQueryTypeVideo,

	/**
	 * Video and audio match query type.
	 */
	VobileSyncQueryTypeVideoAndAudio,

	/**
	 * Audio match query type using hints.
	 */
	VobileSyncQueryTypeAudioUsingHints;
}
