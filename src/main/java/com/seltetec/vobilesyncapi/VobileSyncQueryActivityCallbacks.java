package com.seltetec.vobilesyncapi;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import org.json.JSONObject;

/**
 * Specifies Activity-related callbacks. Clients of {@link VobileSyncQuery} should define an extension of 
 * {@link VobileSyncQueryActivityCallbacks} and pass an instance of the extension to initialize a
 * {@link VobileSyncQuery}
 */
public abstract class VobileSyncQueryActivityCallbacks
{
	
    /**
     * Notification published after a hint has updated. 
     */
	public static final String VobileSyncHintDidUpdateNotification = "com.seltetec.vobilesyncapi.VobileSyncHintDidUpdateNotification";

    /**
     * Notification published when a hint is about to update. 
     */
	public static final String VobileSyncHintWillUpdateNotification = "com.seltetec.vobilesyncapi.VobileSyncHintWillUpdateNotification";


    /**
     * Notification published when the camera zoom has changed. 
     */
	public static final String VobileSyncCameraZoomDidChangeNotification = "com.seltetec.vobilesyncapi.VobileSyncCameraZoomDidChangeNotification";
	

	/**
	 * Called when a query has been started 
	 * @param query a query that has been started
	 */
	public void didStartQuery(VobileSyncQuery query) {}

	/**
	 * Called when a camera is ready for use.
	 * @param query a query that depends on an initialized camera
	 */
	public void didInitializeCamera(VobileSyncQuery query) {}
	
	/**
	 * Overload that also passes the opened Camera. The default is a no-op like the single-argument
	 * version, so a client overrides whichever one it needs.
	 */
	public void didInitializeCamera(VobileSyncQuery query, Camera camera) {}
	
	/**
	 * Called when the camera preview is needed. An API client will need to return an instance of
	 * {@code android.view.SurfaceView} that will render the preview.
	 * @param query a query whose camera preview is needed
	 */
	public SurfaceView cameraPreview(VobileSyncQuery query) { return null; }
	
	
	/**
	 * Called when the audio device has been initialized
	 * @param query a query that has initalized the audio device
	 */
	public void didInitializeAudioWithQuery(VobileSyncQuery query) {}

	
	/**
	 * Called when an image has been captured
	 * @param query a query whose image has been captured
	 * @param image the captured image
	 */
	public void didCaptureImage(VobileSyncQuery query, Bitmap image) {}
	
	/**
	 * Called when the audio level has been updated
	 * @param query a query whose audio level has been updated
	 * @param audioLevel the updated audio level
	 */
	public void didUpdateAudioMetering(VobileSyncQuery query, float audioLevel) {}
	
	
	/**
	 * Called when the client has made progress in processing
	 * @param query the query in progress
	 * @param percentage the updated progress
	 */
	public void clientProgress(VobileSyncQuery query, int percentage) {}
	
	
	/**
	 * Called when the server has made progress in processing
	 * @param query the query in progress
	 * @param percentage the updated progress
	 */
	public void serverProgress(VobileSyncQuery query, int percentage) {}
	
	
	/**
	 * Called to request the area in the camera preview in which images should be cropped.
	 */
	public Rect partialAreaForQuery(VobileSyncQuery query) { return null; }
	

	/**
	 * Called when a query has synced.
	 * @param query the synced query
	 * @param accuracy the accuracy of the sync
	 * @param timecode the synced timecode
	 * @param info additional sync information
	 */
	public void didSync(VobileSyncQuery query, VobileSyncQuery.VobileSyncQuerySyncAccuracy accuracy, double timecode, JSONObject info) {}
	
	/**
	 * Called when a query is successful.
	 * @param query a successful query
	 * @param queryResults the data being returned by the server
	 */
	public abstract void didReceiveQueryResult(VobileSyncQuery query, JSONObject queryResults);
	
	/**
	 * Called when a query ends.
	 * @param query the query that has ended
	 * @param queryDuration the duration of the query
	 */
	public abstract void didEndQuery(VobileSyncQuery query, long queryDuration);
	
	/**
	 * Called when a query encounters an error.
	 * @param query a query that had encountered an error
	 * @param error the error encountered
	 */
	public abstract void didFailWithError(VobileSyncQuery query, VobileSyncError error) ;
	
	/**
	 * No reference content is found that matches the query.
	 * @param query a query that has no match
	 */
	public abstract void queryHadNoMatch(VobileSyncQuery query);

	/**
	 * The query request has timed out
	 * @param query the query that timed-out
	 */
	public abstract void queryDidTimeout(VobileSyncQuery query);

}
