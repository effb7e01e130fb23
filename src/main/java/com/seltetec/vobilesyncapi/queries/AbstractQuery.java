/*
 * Manages the lifecycle of a sync query. It holds the configuration, the callbacks and a status
 * that moves between NOT_INITIALIZED, IDLE, QUERYING, PAUSED and STOPPED. Each outcome is sent as
 * a numbered message through the handler that the subclass builds in createMessageHandler, and
 * that handler turns each number into a callback call. Start and stop publish named EventBus
 * events, and pause and resume do too for continuous types. Subclasses supply clearResources,
 * which stopQuery runs before it marks the query stopped. listenQueryResult keeps polling remote
 * results for as long as the status stays QUERYING.
 */
package com.seltetec.vobilesyncapi.queries;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;
import com.seltetec.vobilesyncapi.serviceinterface.QueryResultFetcher;
import com.seltetec.vobilesyncapi.serviceinterface.SampleSubmitter;
import com.seltetec.vobilesyncapi.utilities.EventBus;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;

import java.util.Date;

import org.json.JSONObject;

//
// Abstract class for actual VobileSyncQuery instances.
//
public abstract class AbstractQuery {

	// The QueryStatus enum denotes the status of the query.
	public enum QueryStatus{
		/**
		 * hasInitialized counts IDLE, QUERYING and PAUSED as initialized, and NOT_INITIALIZED and
		 * STOPPED as not.
		 */
		NOT_INITIALIZED, IDLE, QUERYING, PAUSED, STOPPED
	}

	// A unique id that identifies a query session.
	protected String requestID;
	// Configuration instance to customize the query
	protected QueryConfiguration configuration;
	// Callback interfaces to notify application
	protected VobileSyncQueryActivityCallbacks callbacks;

	// Message handler object for sending callbacks
	protected QueryMessageHandler handler;
	
	// Query result listener in the case query result arrives remotely;
	protected QueryResultFetcher resultListener;

	// Data uploader for submitting samples
	protected SampleSubmitter sampleUploader;
	
	// Current status of the query
	protected QueryStatus queryStatus;

	protected boolean releasingResources;

	protected int sampleIndex;
	
	public static String VobileSyncQueryDidStopNotification = "VobileSyncQueryDidStopNotification";
	public static String VobileSyncQueryDidStartNotification = "VobileSyncQueryDidStartNotification";
	public static String VobileSyncQueryDidPauseNotification = "VobileSyncQueryDidPauseNotification";
	public static String VobileSyncQueryDidResumeNotification = "VobileSyncQueryDidResumeNotification";
	private Date startDate;
	
	/**
	 * createMessageHandler runs inside this constructor, before any subclass field initializer or
	 * constructor body, so an override may capture this but must not read subclass fields; the
	 * handler must exist before any method here sends a message.
	 */
	protected AbstractQuery(String requestID, QueryConfiguration queryConfiguration, VobileSyncQueryActivityCallbacks callbacks) {
		this.requestID = requestID;
		this.callbacks = callbacks;
		this.configuration = queryConfiguration;
		this.queryStatus = QueryStatus.NOT_INITIALIZED;
		
		this.createMessageHandler();
		
		releasingResources = false;
	}

	// Get a query's type
	public VobileSyncQueryType getQueryType() {
		return this.configuration.getType();
	}

	// When query type is VobileSyncQueryTypeImage, send an image capture request.
	public void captureImage() {
		// Any type other than image gets an incorrect-type error as message code 0, which the
		// handler passes to didFailWithError.
		if (this.getQueryType() != VobileSyncQueryType.VobileSyncQueryTypeImage) {
			VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryIncorrectTypeInvocation, "This method only applies when query type is VobileSyncQueryTypeImage.");
			this.handler.sendMessage(this.handler.obtainMessage(0, error));
			return;
		}
	}

	// Start a query.
	public void startQuery() {
		// Only an IDLE query may start; from any other status, including PAUSED or STOPPED, the
		// caller gets a not-ready error through code 0 and the status is left unchanged.
		if (this.queryStatus != QueryStatus.IDLE) {
			VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryNotReady, "VobileSyncQuery is not ready to start.");
			this.handler.sendMessage(this.handler.obtainMessage(0, error));
		} else {
			this.queryStatus = QueryStatus.QUERYING;
			// Recorded so stopQuery can report how long the query ran.
			startDate = new Date();
			EventBus.getInstance().publish(VobileSyncQueryDidStartNotification, null);
		}
	}

	public void stopQuery() {
		// A second stop does nothing, so clearResources and the didEndQuery callback run once per
		// stop.
		if (this.queryStatus != QueryStatus.STOPPED) {
			long dur = 0;
			if(startDate!=null){
				// Elapsed milliseconds, e.g. started at 1,000 and stopped at 4,500 gives 3,500; it
				// stays 0 when startDate was never set.
				dur = (new Date().getTime()-startDate.getTime());
			}
			startDate = null;
			// Resources are released while the old status still holds, and only afterwards is
			// STOPPED set.
			clearResources();
			this.queryStatus = QueryStatus.STOPPED;
			
			// Code 4 carries the duration boxed as a Long, which the handler casts back for
			// didEndQuery.
			this.handler.sendMessage(this.handler.obtainMessage(4, dur));
			EventBus.getInstance().publish(VobileSyncQueryDidStopNotification, null);
		}
	}

	// Releases the resources held by a query when it stops.
	protected abstract void clearResources();

	public void pauseQuery() {
		// The base version only checks the type and publishes the event; it leaves queryStatus
		// alone, so subclass overrides must update it.
		if (!VobileSyncQuery.isContinuousType(this.getQueryType())) {
			VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryIncorrectTypeInvocation, "This method only applies in continuous types of queries.");
			this.handler.sendMessage(this.handler.obtainMessage(0, error));
		} else {
			EventBus.getInstance().publish(VobileSyncQueryDidPauseNotification, null);
		}
	}

	public void resumeQuery() {
		if (!VobileSyncQuery.isContinuousType(this.getQueryType())) {
			VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryIncorrectTypeInvocation, "This method only applies in continuous types of queries.");
			this.handler.sendMessage(this.handler.obtainMessage(0, error));
		} else {
			EventBus.getInstance().publish(VobileSyncQueryDidResumeNotification, null);
		}
	}

	protected abstract void createMessageHandler();
	
	/**
	 * Polling step, run when the handler receives code 41: every reply, with or without a result,
	 * schedules another code 41 after 500 ms while the query is still QUERYING, so the loop ends
	 * once the status changes; results go out as code 3 and exceptions as code 0.
	 */
	protected void listenQueryResult(){
		AbstractQuery query = this;
		
		if(queryStatus == QueryStatus.QUERYING){
			// Created on first use and reused by every later poll.
			if(resultListener==null) resultListener = new QueryResultFetcher();
			
			resultListener.fetch(requestID, new QueryResultFetcher.ResultCallback2(){

				@Override
				public void receive(JSONObject result, Exception ex) {
					if(result!=null){
						// The status is checked again because the reply can arrive after a stop or
						// pause.
						if(query.queryStatus == QueryStatus.QUERYING){
							query.handler.sendMessage(query.handler.obtainMessage(3, result));
							
							query.handler.sendEmptyMessageDelayed(41, 500);
						}
					}else if(query.queryStatus == QueryStatus.QUERYING){
						if(ex!=null){
							query.handler.sendMessage(query.handler.obtainMessage(0,
									new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryNetworkError, ex.getMessage())));
						}
						query.handler.sendEmptyMessageDelayed(41, 500);	
					}
				}			
			});
		}
	}
	
	public static boolean isValidType(VobileSyncQueryType type) {
		// Relies on the enum's declaration order: any constant whose ordinal lies between
		// VobileSyncQueryTypeImage and VobileSyncQueryTypeAudioUsingHints, both included, is
		// valid.
		return (type.ordinal() >= VobileSyncQueryType.VobileSyncQueryTypeImage.ordinal())
				&& (type.ordinal() <= VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints.ordinal());
	}

	protected static boolean isContinuousType(VobileSyncQueryType type) {
		// Every type except undefined and image counts as continuous, so pause and resume accept
		// all others.
		return (type != VobileSyncQueryType.VobileSyncQueryTypeNotDefined) && (type != VobileSyncQueryType.VobileSyncQueryTypeImage);
	}

	public static boolean isUsingHintType(VobileSyncQueryType type) {
		return (type == VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints);
	}

	protected boolean hasInitialized() {
		return ((this.queryStatus != QueryStatus.NOT_INITIALIZED) && (this.queryStatus != QueryStatus.STOPPED));
	}
		

}
