/*
 * Runs a local audio query. A worker supplies sample file paths, and a dedicated loop thread
 * matches each file against the hint store and reports each match as a result. When sync is
 * allowed, the loop also tracks timing across successive matches to decide when sync is reached.
 * initialize prepares the worker from the first hint source configuration; startQuery and
 * resumeQuery each launch a loop thread and pauseQuery lets it lapse. clearResources, run by
 * stopQuery, shuts down the worker, the timeout timer and the sync state. The loop thread and
 * clearResources share syncState under the query's own lock, and loopThread marks which thread may
 * keep looping.
 */
package com.seltetec.vobilesyncapi.queries;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.queryhints.HintMatch;
import com.seltetec.vobilesyncapi.queries.queryhints.QueryHintStore;
import com.seltetec.vobilesyncapi.utilities.SyncLogger;
import com.seltetec.vobilesyncapi.utilities.configurations.HintSourceConfiguration;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.type.z;

// Audio query that matches locally recorded sample files against the hint store.
public final class LocalAudioQuery extends VobileSyncQuery {
	/**
	 * Supplies the sample files; its encoder's take() hands the loop one file path per call.
	 */
	private QueryWorker fileQueue;
	/**
	 * Timeout timer, created only when the configured duration is positive.
	 */
	private Timer timer;
	
	// Fingerprint storage
	private QueryHintStore hintStore;
	
	//Sync
	private QueryUtils syncState;
	
	/**
	 * Cleared by pauseQuery and clearResources; each loop thread sets it true when it begins and
	 * checks it again after every take().
	 */
	private boolean running;
	
	// The thread currently allowed to run the matching loop.
	private volatile Thread loopThread;
	
	/**
	 * fileQueue is created only after the base constructor has already called
	 * createMessageHandler.
	 */
	public LocalAudioQuery(String requestID, QueryConfiguration queryConfiguration, VobileSyncQueryActivityCallbacks callbacks) {
		super(requestID, queryConfiguration, callbacks);
		fileQueue = new QueryWorker(this);
	}

	@Override
	protected final void createMessageHandler() {
		final LocalAudioQuery query = this;
		// Common codes go to the base handler first; codes 21 and 22 are specific to audio, and 22
		// forwards the metering value as a Float.
		handler = new QueryMessageHandler(this) {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 21:
					query.callbacks.didInitializeAudioWithQuery(query);
					break;
				case 22:
					query.callbacks.didUpdateAudioMetering(query, (Float)msg.obj);
					break;
				}
			}
		};
	}
	
	// 1.Initialize Audio Query
	@Override
	public final void initialize() {
		// Only the first configuration for this query type is used; its minimum and maximum sample
		// values are passed to the worker.
		HintSourceConfiguration hsc = (HintSourceConfiguration) (VobileSyncService.sharedService()).getHintSourceConfigurations(getQueryType()).get(0);
		hintStore = (VobileSyncService.sharedService()).getStore(getQueryType());
		// Without a store for this type the worker is not started and the encoder is not enabled.
		if(hintStore != null){
			fileQueue.start(1, QueryHintStore.getDnagenDir(), hsc.getMinSample(), hsc.getMaxSample());
			fileQueue.getEncoder().setEnabled(true);
			SyncLogger.append("VobileSyncLocalAudioQuery", "Init: " + hsc.toString());
		}
	}
	
	// 2.Start Audio Query
	@Override
	public final void startQuery() {
		// The base call moves an IDLE query to QUERYING, publishes the start event and records the
		// start time.
		super.startQuery();
		
		final LocalAudioQuery query = this;
	    (loopThread = new Thread(new Runnable() {
	      public final void run() {
	    	query.running = true;
	    	query.fileQueue.getEncoder().reset();
	    	
	        while(query.running) {
	          String file = ((String)query.fileQueue.getEncoder().take());
	          // Checked after take() returns, because the query may have been paused or a newer
	          // loop started while take() was running.
	          if(!query.running || query.loopThread != Thread.currentThread())
	          {
	        	  break;
	          }
	          // A null match only logs; the file is still deleted below.
	          HintMatch m = query.hintStore.createSource(file);
	          SyncLogger.append("VobileSyncLocalAudioQuery", "Processing: "+(new File(file)).getName());
	          if(m == null) {
	            SyncLogger.append("VobileSyncLocalAudioQuery", "NO MATCH");
	          } else {
	            JSONObject result = new JSONObject();
	            try {
	              String[] parts = file.split("/");
	              String filename = parts[parts.length - 1];
	              // The name must end in a four-character suffix and hold two numbers joined by an
	              // underscore, e.g. 12.5_3000.abc gives start 12.5 and time 3000/1000 = 3.0; with
	              // a skew of 0.4, TS becomes 12.9.
	              filename = filename.substring(0, filename.length() - 4);
	              String[] vars = filename.split("_");
	              double start = Double.parseDouble(vars[0]);
	              double time = Double.parseDouble(vars[1]) / 1000;
	              double TS = start + m.skew;
	              
	              JSONArray res_array = new JSONArray();
	              JSONObject res = new JSONObject();
	              res.put("content_id", m.hint.getContentId());
	              JSONObject match_info = new JSONObject();
	              
	              // A negative skew is reported as offset 0, but TS keeps the signed skew.
	              match_info.put("offset", m.skew < 0 ? 0 : m.skew);
	              res.put("match_info", match_info);
	              res.put("content_attrs", new JSONObject());
	              res_array.put(res);
	              result.put("results", res_array);
	              // Code 3 reaches didReceiveQueryResult for every match, whether or not sync is
	              // evaluated.
	              query.handler.sendMessage(query.handler.obtainMessage(3, result));
	              
	              new StringBuilder("!!! GOT MATCH for dnaID->").append(m.dnaId).append(", skew->").append(String.format("%.4f", m.skew)).append(", file->").append(file);
	              SyncLogger.append("VobileSyncLocalAudioQuery", "GOT MATCH for dnaID->" + m.dnaId + ", skew->" + m.skew + ", file->" + file);
	              
	              // Locks on the query so that clearResources cannot null syncState in the middle
	              // of this update.
	              synchronized(query) {
	              if(query.syncState != null) {
	            	  z syncResult = null;
	            	  // valueA and valueB hold the previous match's TS and time, and valueC the
	            	  // earlier gap between sample progress and TS progress; while valueC is 0.0
	            	  // no drift is checked, and while valueB is 0.0 no gap is stored.
	            	  if(query.syncState.valueC != 0.0D) {
	            		  // Drift is how much that gap changed, e.g. previous A=12, B=102.01,
	            		  // C=0.01, now TS=14 and time=104.02 gives (104.02-102.01) - (14-12) -
	            		  // 0.01 = 0.00, inside the tolerance.
	            		  double drift = time - query.syncState.valueB - (TS - query.syncState.valueA) - query.syncState.valueC;
	            		  double actualTime = System.currentTimeMillis()/1000.0;
	            		  
	            		  String.format("************** %.3f %.3f %.3f %.3f %.3f", TS, time, TS+actualTime-time, actualTime, actualTime-time);
	            		  String.format("************** %.3f %.3f %.3f", drift, time - query.syncState.valueB, TS - query.syncState.valueA);
	            		  
	            		  // A match within the tolerance raises the counter and one outside it
	            		  // resets it to 0, so a sync result needs at least two consecutive
	            		  // matches within tolerance, and later in-tolerance matches keep
	            		  // producing one.
	            		  if((drift < 0.0D ? -drift : drift) < 0.024000000208616257D) {
	            			  ++query.syncState.counter;
	            			  if(query.syncState.counter >= 2) {
	            				  syncResult = new z();
	            				  syncResult.a(com.seltetec.vobilesyncapi.VobileSyncQuery.VobileSyncQuerySyncAccuracy.High);
	            				  syncResult.c(TS+actualTime-time + 1.3D);
	            				  syncResult.b(drift);
	            			  }
	            		  } else {
	            			  query.syncState.counter = 0;
	            		  }
	            	  }
	            	  
            		  // Reference points only move forward while no sync has been reached
            		  if(syncResult == null) {
                          // The gap stored here is what the next match is compared with, e.g.
                          // A=10, B=100, TS=12, time=102.01 gives (102.01-100) - (12-10) = 0.01.
                          if(query.syncState.valueB != 0.0D) {
                        	  query.syncState.valueC = time - query.syncState.valueB - (TS - query.syncState.valueA);
                          }
                          query.syncState.valueA = TS;
                          query.syncState.valueB = time;
            		  }
                      
                      // On sync, a broadcast with action sync carries TS and the sample time, and
                      // code 6 hands the accuracy, the sync value and the match result to didSync
                      // on the main thread.
                      if(syncResult != null) {
                    	  Context ctx = VobileSyncService.sharedService().getContext();
                    	  Intent intent = new Intent();
                    	  intent.setAction("sync");
                    	  intent.putExtra("master", TS);
                    	  intent.putExtra("sample", time);
                    	  ctx.sendBroadcast(intent);
                    	  new StringBuilder("delta , ").append(syncResult.f()).append(" acc ").append(syncResult.e()).append(", offset ").append(syncResult.g());
                    	  JSONObject syncInfo = new JSONObject();
                    	  syncInfo.put("accuracy", syncResult.e());
                    	  syncInfo.put("sync", syncResult.g());
                    	  syncInfo.put("result", result);
                    	  query.handler.sendMessage(query.handler.obtainMessage(6, syncInfo));
                      }
                      
	                }
	              }
	            } catch (JSONException e) {
	            	// Only JSONException is caught here; the file deletion below runs after either
	            	// branch.
	            	e.printStackTrace();
	            }
	          }
	          try {
				// Each taken file is deleted after processing, match or not; a failed delete is
				// only printed.
				QueryUtils.deleteRecursively(new File(file));
			} catch (IOException e) {
				e.printStackTrace();
			}
	        }
	      }
	    })).start();
		
		// Query time out
		if(configuration.getDuration()>0){
			timer = new Timer();
			TimerTask queryTimeoutTask = new TimerTask(){
				@Override
				public void run() {
					if(query.queryStatus == QueryStatus.QUERYING){
						query.handler.sendEmptyMessage(5);
					}
				}
			};
			// The duration is in seconds, e.g. 30 schedules the task at 30,000 ms; it sends code 5
			// only while the query is still QUERYING, and the handler then calls queryDidTimeout
			// and stopQuery.
			timer.schedule(queryTimeoutTask, configuration.getDuration()*1000);
		}
		
		// Code 1 makes the handler call didStartQuery on the main thread.
		this.handler.sendEmptyMessage(1);
		
		if(configuration.isAllowSync()){
			// Each start gets a fresh sync state, so no reference points carry over; when sync is
			// not allowed, syncState is left as it was, which is null after any clearResources.
			syncState = null;
			syncState = new QueryUtils();	
		}
		
		SyncLogger.append("VobileSyncLocalAudioQuery", "Started.");
	}
	
	// 3.Pause Audio Query
	@Override
	public final void pauseQuery() {
		super.pauseQuery();
		// Only a QUERYING query pauses: the worker stops and running turns false, so the loop
		// leaves once its current take() returns.
		if(this.queryStatus == QueryStatus.QUERYING){
			this.queryStatus = QueryStatus.PAUSED;
			fileQueue.setRunning(false);
			running = false;
		}
		// Log output is flushed on every pause call, even when the status did not change.
		SyncLogger.flush();
	}	
	
	// 4.Resume Audio Query
	@Override
	public final void resumeQuery() {
		super.resumeQuery();
		// Only a PAUSED query resumes; the worker restarts and a new loop thread, identical to the
		// one started in startQuery, takes over.
		if(this.queryStatus == QueryStatus.PAUSED){
			this.queryStatus = QueryStatus.QUERYING;
			fileQueue.setRunning(true);
			
			final LocalAudioQuery query = this;
		    (loopThread = new Thread(new Runnable() {
		      public final void run() {
		    	query.running = true;
		    	query.fileQueue.getEncoder().reset();
		    	
		        while(query.running) {
		          String file = ((String)query.fileQueue.getEncoder().take());
		          if(!query.running || query.loopThread != Thread.currentThread())
		          {
		        	  break;
		          }
		          HintMatch m = query.hintStore.createSource(file);
		          SyncLogger.append("VobileSyncLocalAudioQuery", "Processing: "+(new File(file)).getName());
		          if(m == null) {
		            SyncLogger.append("VobileSyncLocalAudioQuery", "NO MATCH");
		          } else {
		            JSONObject result = new JSONObject();
		            try {
		              String[] parts = file.split("/");
		              String filename = parts[parts.length - 1];
		              filename = filename.substring(0, filename.length() - 4);
		              String[] vars = filename.split("_");
		              double start = Double.parseDouble(vars[0]);
		              double time = Double.parseDouble(vars[1]) / 1000;
		              double TS = start + m.skew;
		              
		              JSONArray res_array = new JSONArray();
		              JSONObject res = new JSONObject();
		              res.put("content_id", m.hint.getContentId());
		              JSONObject match_info = new JSONObject();
		              
		              match_info.put("offset", m.skew < 0 ? 0 : m.skew);
		              res.put("match_info", match_info);
		              res.put("content_attrs", new JSONObject());
		              res_array.put(res);
		              result.put("results", res_array);
		              query.handler.sendMessage(query.handler.obtainMessage(3, result));
		              
		              new StringBuilder("!!! GOT MATCH for dnaID->").append(m.dnaId).append(", skew->").append(String.format("%.4f", m.skew)).append(", file->").append(file);
		              SyncLogger.append("VobileSyncLocalAudioQuery", "GOT MATCH for dnaID->" + m.dnaId + ", skew->" + m.skew + ", file->" + file);
		              
		              synchronized(query) {
		              if(query.syncState != null) {
		            	  z syncResult = null;
		            	  // Same rules as the startQuery loop: valueC must be set and two
		            	  // consecutive in-tolerance matches are needed before didSync.
		            	  if(query.syncState.valueC != 0.0D) {
		            		  double drift = time - query.syncState.valueB - (TS - query.syncState.valueA) - query.syncState.valueC;
		            		  double actualTime = System.currentTimeMillis()/1000.0;
		            		  
		            		  String.format("************** %.3f %.3f %.3f %.3f %.3f", TS, time, TS+actualTime-time, actualTime, actualTime-time);
		            		  String.format("************** %.3f %.3f %.3f", drift, time - query.syncState.valueB, TS - query.syncState.valueA);
		            		  
		            		  if((drift < 0.0D ? -drift : drift) < 0.024000000208616257D) {
		            			  ++query.syncState.counter;
		            			  if(query.syncState.counter >= 2) {
		            				  syncResult = new z();
		            				  syncResult.a(com.seltetec.vobilesyncapi.VobileSyncQuery.VobileSyncQuerySyncAccuracy.High);
		            				  syncResult.c(TS+actualTime-time + 1.3D);
		            				  syncResult.b(drift);
		            			  }
		            		  } else {
		            			  query.syncState.counter = 0;
		            		  }
		            	  }
		            	  
	            		  // Reference points only move forward while no sync has been reached
	            		  if(syncResult == null) {
	                          // Reference points advance here exactly as in the startQuery loop,
	                          // and only while no sync result was produced.
	                          if(query.syncState.valueB != 0.0D) {
	                        	  query.syncState.valueC = time - query.syncState.valueB - (TS - query.syncState.valueA);
	                          }
	                          query.syncState.valueA = TS;
	                          query.syncState.valueB = time;
	            		  }
	                      
	                      if(syncResult != null) {
	                    	  Context ctx = VobileSyncService.sharedService().getContext();
	                    	  Intent intent = new Intent();
	                    	  intent.setAction("sync");
	                    	  intent.putExtra("master", TS);
	                    	  intent.putExtra("sample", time);
	                    	  ctx.sendBroadcast(intent);
	                    	  new StringBuilder("delta , ").append(syncResult.f()).append(" acc ").append(syncResult.e()).append(", offset ").append(syncResult.g());
	                    	  JSONObject syncInfo = new JSONObject();
	                    	  syncInfo.put("accuracy", syncResult.e());
	                    	  syncInfo.put("sync", syncResult.g());
	                    	  syncInfo.put("result", result);
	                    	  query.handler.sendMessage(query.handler.obtainMessage(6, syncInfo));
	                      }
		                }
		              }
		            } catch (JSONException e) {
		            	e.printStackTrace();
		            }
		          }
		          try {
					QueryUtils.deleteRecursively(new File(file));
				} catch (IOException e) {
					e.printStackTrace();
				}
		        }
		      }
		    })).start();
		}
	}	
	
	@Override
	protected final void clearResources() {
		// Runs from stopQuery before the status becomes STOPPED; cancelling the timer keeps code 5
		// from firing after the stop, and clearing running lets the loop exit after its next
		// take().
		fileQueue.stop();
		
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		
		if(running){ running = false; }
		
		// Uses the same lock as the loop's sync block, so a match being evaluated finishes before
		// syncState becomes null, and later matches skip sync.
		synchronized(this){
			if(syncState != null){
				syncState = null;	
			}
		}
		
		SyncLogger.append("VobileSyncLocalAudioQuery", "Cleared.");
	}
}
