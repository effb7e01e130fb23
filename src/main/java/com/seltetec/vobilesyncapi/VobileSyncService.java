package com.seltetec.vobilesyncapi;

import android.content.Context;

import com.seltetec.vobilesyncapi.serviceinterface.VobileSyncServiceImpl;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The service used to perform VobileSync queries for the Android platform.
 */


public class VobileSyncService extends VobileSyncServiceImpl
{
    /**
     * Package-private so callers outside the package go through sharedService().
     */
    VobileSyncService() {}
	
	/**
	 * Get the shared instance of the {@link VobileSyncService}.
	 */
	public static VobileSyncService sharedService() {
        // Lazy singleton without synchronization. Concurrent first calls from different threads
        // could each create an instance, so the first call should happen on one thread.
        if (sharedInstance == null) {
            sharedInstance = new VobileSyncService();
        }
        return sharedInstance;
    }
	
	
    /**
     * The callback interface that reports the result of the connection process.
     */
	public interface OnConnectListener  {
		/**
		 * A callback to signal that connection process to the service has succeeded so that a query can 
		 * be submitted.
		 */
		public void onServiceConnected();
		
		/**
		 * A callback to signal that the connection process has failed.
		 * @param error the error that caused the failure
		 */
		public void onConnectionFailed(VobileSyncError error);
	}
	
	/**
	 * These overrides only delegate to VobileSyncServiceImpl. They keep the public signatures
	 * declared on this class.
	 */
	@Override
	public void connectService(Context context, String looAppKey,
			InputStream is, String looAppSecret, OnConnectListener looListener) {
		super.connectService(context, looAppKey, is, looAppSecret, looListener);
	}

	@Override
	public void disconnect() {
		super.disconnect();
	}
	
	
	/**
	 * The callback interface that specifies whether a query creation has succeded or has failed.
	 */
	public interface OnQueryCreateListener
	{
		/**
		 * A callback to signal that the creation of the query object has succeeded and that an API client may 
		 * proceed to call {@link com.seltetec.vobilesyncapi.VobileSyncQuery#startQuery}
		 * @param query the successfully created query
		 */
		public void onQueryCreated(VobileSyncQuery query);
				
		/**
		 * A callback to signal that the query creation has failed.
		 * @param error the error that caused the failure
		 */
		public void onCreationFailed(VobileSyncError error);
	}
	
	@Override
	public void createQuery(
			VobileSyncQueryType queryType,
			VobileSyncQueryActivityCallbacks activityCallbacks,
			HashMap<VobileSyncQuery.VobileSyncQueryParameterKey, VobileSyncQuery.VobileSyncQueryParameterValue> optionalConfigurationParameters,
			OnQueryCreateListener listener) {
		super.createQuery(queryType, activityCallbacks, optionalConfigurationParameters, listener);
	}
	/**
	 * The version of the SDK
	 * @return the version of the SDK
	 */
	public static String version()
	{
        final String major = "2";
        final String minor = "1";
        final String release = "5.4";
        final String build = "909";
        // Produces "2.1.5.4.909", because the release part itself contains a dot.
        return String.format("%s.%s.%s.%s", major, minor, release, build);
	}
	
	/**
	 * Still protected, so connection state is not part of the public API.
	 */
	@Override
	protected boolean isConnected() {
		return super.isConnected();
	}
	
}
