package com.seltetec.vobilesyncapi.serviceinterface;

import android.annotation.SuppressLint;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.AbstractQuery;
import com.seltetec.vobilesyncapi.utilities.EventBus;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackConnection;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackError;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is used to build a query connection to service.
 */

final class QueryStarter {
    // number of retries after the service asked to re-authorize, shared by all starters
    static int retryCount = 0;

    /**
     * Start a query and deliver the {@link VobileSyncQuery} through the callback.
     * @param config            the configuration of the query
     * @param callbacks         the callback function to activity.
     * @param queryCallback     the callback function to caller.
     */
    @SuppressLint("NewApi")
    final void startQuery(QueryConfiguration config, VobileSyncQueryActivityCallbacks callbacks, QueryStarter.QueryCallback queryCallback) {
        // The service singleton is read once here and handed to the response helper, so a retry or
        // refresh acts on the same instance.
        VobileSyncService service = VobileSyncService.sharedService();

        // Queries can only be started when the service state is 4; every other state goes straight
        // to the failure branch below without any network call.
        if (service.getServiceState() == 4) {
            // An undefined type is rejected before any request is built, so the server never
            // receives a null sample_type for it.
            if (config.getType() == VobileSyncQueryType.VobileSyncQueryTypeNotDefined) {
                queryCallback.deliver(null,
                        new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryTypeUndefined, "Query type not defined."));
            } else {
                // The session ID is taken at call time, so a retry after a session refresh sends
                // the refreshed ID.
                Map<String, Object> queryParams = new HashMap<String, Object>();
                queryParams.put("session_id", service.getSessionID());
                // check type of the query
                String sampleType = null;
                // Video queries upload still frames, so they are sent with the same "IMAGE" sample
                // type as image queries.
                switch (config.getType()) {
                    case VobileSyncQueryTypeAudio:
                        sampleType = "AUDIO";
                        break;
                    case VobileSyncQueryTypeVideo:
                        sampleType = "IMAGE";
                        break;
                    case VobileSyncQueryTypeImage:
                        sampleType = "IMAGE";
                        break;
                    default:
                        break;
                }
                // For any type not matched above, sampleType stays null and is sent as a null
                // value.
                queryParams.put("sample_type", sampleType);
                // Any live mode other than Live or NonLive is sent as "both".
                String liveMode = "both";
                switch (config.getLiveMode()) {
                    case Live:
                        liveMode = "live";
                        break;
                    case NonLive:
                        liveMode = "nonlive";
                        break;
                    default:
                        break;
                }
                queryParams.put("live", liveMode);
                MsgpackConnection c = new MsgpackConnection(service.interfaceEndPoint());
                // The helper keeps this starter and the original arguments so that it can restart
                // the same query on a retryable error.
                c.send(new MsgpackRequest("start_query", queryParams, new ServiceConnectionHelper(this, service, config, callbacks, queryCallback)));
            }
        } else {
            // something happen, cannot start a query
            VobileSyncError error = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryUnknownError,
                    "Cannot start a query.");
            queryCallback.deliver(null ,error);
        }
    }

    /**
     * This function is used to parse error code from response result.
     *
     * @param response  the error response from the server.
     * @return the error code
     */
    static int parseErrorCode(MsgpackError response){
        // The server error arrives as a JSON object whose "message" field is itself a JSON string
        // holding an "error" object with an integer "code".
        JSONObject obj = response.getResponse();
        // 0 is returned whenever the code cannot be read, so callers see it as an ordinary
        // protocol error rather than a retryable one.
        int errorCode = 0;
        try {
            if (obj != null) {
                String message = obj.getString("message");
                if (message != null) {
                    obj = new JSONObject(message);
                        obj = obj.getJSONObject("error");
                        if (obj != null)
                            errorCode = obj.getInt("code");
                }
            }
        } catch (Exception e) {
            // Any parse failure leaves errorCode at 0 instead of throwing.
            e.printStackTrace();
        }
        return errorCode;
    }

    /**
     * The query creation callback from caller
     */
    final static class QueryCallback {
        /**
         * The owner receives the active query and owns the message handler used when no callback
         * is given.
         */
        private VobileSyncServiceImpl owner;
        private VobileSyncServiceImpl.QueryCallback callback;

        /**
         * Constructor
         * @param owner     VobileSyncServiceImpl
         * @param callback  caller's callback.
         */
        QueryCallback(VobileSyncServiceImpl owner, VobileSyncServiceImpl.QueryCallback callback) {
            this.owner = owner;
            this.callback = callback;
        }

        /**
         * Delegate function to deliver the result
         * @param query     the query instance
         * @param error     the error if any.
         */
        public final void deliver(VobileSyncQuery query, VobileSyncError error) {
            // A query counts as delivered only if the owner still has a configuration; otherwise
            // it is reported through the failure path, and the error may then be null.
            if (query != null && this.owner.configuration != null) {
                this.owner.activeQuery = query;
				// The owner subscribes to the stop notification once the new query is set as
				// active, so it hears when that query stops.
				EventBus.getInstance().subscribe(AbstractQuery.VobileSyncQueryDidStopNotification, this.owner);

                if (this.callback == null) {
                    // no callback given, notify through the handler
                    this.owner.messageHandler.sendMessage(this.owner.messageHandler.obtainMessage(2, query));
                }
                else {
                    // With a caller callback the result goes there, and the handler message with
                    // code 2 is not sent.
                    this.callback.onCreated(query);
                }
            }
            else {
                // Failures use handler message code 3 when no callback was given.
                if (this.callback == null) {
                    this.owner.messageHandler.sendMessage(this.owner.messageHandler.obtainMessage(3, error));
                }
                else {
                    this.callback.onFailed(error);
                }
            }
        }
    }
}
