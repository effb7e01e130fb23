package com.seltetec.vobilesyncapi;

/**
 *  Class that represents error encountered by VobileSync queries
 */
public class VobileSyncError extends Throwable
{
	/**
	 * Error code. Refer to {@link VobileSyncErrorCode}
	 */
	public VobileSyncErrorCode errorCode;
	/**
	 * Human-readable description of the error
	 */
	public String description;
	
	/**
	 * Constructs a {@link VobileSyncError}
	 * @param errorCode the error code
	 * @param description a human-readable error description
	 */
	public VobileSyncError(VobileSyncErrorCode errorCode, String description)
	{		
		// Both fields are public and mutable, and neither value is checked here, so either may be
		// null.
		this.errorCode = errorCode;
		this.description = description;
	}
}
