package com.seltetec.vobilesyncapi.serviceinterface;

import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackConnection;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  This class is used to create a connection to fetch the query result.
 *
 */

public final class QueryResultFetcher
{
    /**
     * Definition of ResultCallback2
     */
    public interface ResultCallback2 {
        /**
         * Callback function for query results.
         * @param results   this contains the candidate information.
         * @param e         the error information. if any.
         */
        void receive(JSONObject results, Exception e);
    }

    private MsgpackConnection connection;

    /**
     * request the search result after the sample submission. Results will be listen from the callback.
     * @param requestID the request ID of the running query.
     * @param callback  the callback function
     */
    public final void fetch(String requestID, final ResultCallback2 callback) {
        // The server is asked to hold the request for up to 30 (wait) and to return at most 10
        // results per fetch.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("session_id", VobileSyncService.sharedService().getSessionID());
        params.put("request_id", requestID);
        params.put("wait", 30);
        params.put("limit", 10);

        // The old connection is cancelled before it is dropped, so an earlier fetch does not call
        // its callback.
        if (this.connection != null) {
            this.connection.cancel(true);
            this.connection = null;
        }

        // Results come from the query endpoint, which is separate from the interface endpoint used
        // to start queries.
        this.connection = new MsgpackConnection(VobileSyncService.sharedService().queryEndPoint());
        this.connection.send(new MsgpackRequest("get_query_result", params, new ResultFetchCallback(callback)));
    }

    /**
     * Cancel the query result search.
     */
    public final void stop() {
        // This cancels only the latest fetch; cancelling twice does nothing.
        if (this.connection != null) {
            this.connection.cancel(true);
            this.connection = null;
        }
    }
}
