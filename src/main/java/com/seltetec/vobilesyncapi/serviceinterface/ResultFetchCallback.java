/*
 * Turns the reply to a get_query_result request into a ResultCallback2 call. For type 1, 2 or 3
 * errors it passes an Exception carrying the server message. On success it passes a fresh
 * JSONObject holding only the results array.
 */
package com.seltetec.vobilesyncapi.serviceinterface;

import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackConnection;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * the Callback function for the query result search.
 */

final class ResultFetchCallback implements MsgpackConnection.Callback {
    private QueryResultFetcher.ResultCallback2 callback;

    /**
     * The callback function
     * @param callback      the callback function set by caller.
     */
    ResultFetchCallback(QueryResultFetcher.ResultCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject result, MsgpackError response) {
        if (response != null) {
            // if error occurs
            if (response.getType() == 3) {
                this.callback.receive(null, new Exception(response.getErrorMessage()));
            } else if (response.getType() == 1 ||
                    response.getType() == 2) {
                this.callback.receive(null, new Exception(response.getErrorMessage()));
            }
        } else {
            // no error, read the results
            try {
                // When results is absent or null no callback is made at all, so the caller hears
                // nothing for that reply.
                if (result.has("results") && !result.isNull("results")) {
                    JSONArray results = result.getJSONArray("results");
                    // An empty array throws and, like any JSON error, reaches the catch, which
                    // calls receive with both arguments null.
                    if (results.length() <= 0) {
                        throw new Exception();
                    }
                    this.callback.receive((new JSONObject()).put("results", results), null);
                }
            } catch (Exception error) {
                this.callback.receive(null, null);
            }
        }
    }
}
