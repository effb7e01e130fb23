/*
 * Turns numbered messages into callback calls on the Android main thread, so callbacks arrive
 * there whichever thread sent them. Codes 2 and 5 also stop the query, and code 41 runs the next
 * result poll. Unknown codes are ignored, which lets subclass handlers add their own codes after
 * calling this one.
 */
package com.seltetec.vobilesyncapi.queries;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncQuery;

import org.json.JSONException;
import org.json.JSONObject;

class QueryMessageHandler extends Handler{
	private VobileSyncQuery query;
	
	QueryMessageHandler(VobileSyncQuery q){
		super(Looper.getMainLooper());
		query = q;
	}
	
	@Override
	public void handleMessage(Message msg){
		// With no query or no callbacks, every message is dropped, including polling code 41.
		if(query==null || query.callbacks==null)
			return;
		
		switch(msg.what){
		case 0:
			query.callbacks.didFailWithError(query, (VobileSyncError)msg.obj);
			break;
		case 1:
			query.callbacks.didStartQuery(query);
			break;
		case 2:
			query.callbacks.queryHadNoMatch(query);
			query.stopQuery();
			break;
		case 4:
			query.callbacks.didEndQuery(query, (Long)msg.obj);
			break;
		case 5:
			query.callbacks.queryDidTimeout(query);
			query.stopQuery();
			break;
		case 3:
			query.callbacks.didReceiveQueryResult(query, (JSONObject)msg.obj);
			break;
		case 41://check result
			query.listenQueryResult();
			break;
		case 6:
			JSONObject jObj = (JSONObject)msg.obj;
			try {
				// The accuracy is read back as the enum object the sender put into the JSONObject,
				// so the cast holds; a missing key only prints the exception.
				query.callbacks.didSync(query, (VobileSyncQuery.VobileSyncQuerySyncAccuracy)jObj.get("accuracy"), jObj.getDouble("sync"), jObj.getJSONObject("result"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 31:
			query.callbacks.serverProgress(query, (Integer)msg.obj);
			break;
		case 32:
			query.callbacks.clientProgress(query, (Integer)msg.obj);
			break;
		}
	}
}
