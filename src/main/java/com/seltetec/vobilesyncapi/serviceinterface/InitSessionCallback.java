/*
 * Handles the server's reply to the init_session request sent by
 * ServiceConnectionHelper.initSession. When the shared service is in state 3 and no MsgpackError
 * came back, it stores the refresh code and session ID under the service's cache keys and passes
 * the session ID to the ServiceCallback. Otherwise it reports an inconsistent-state, protocol,
 * communication or unknown error. refreshSession later sends back the refresh code and session ID
 * saved here.
 */
package com.seltetec.vobilesyncapi.serviceinterface;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackConnection;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackError;

import org.json.JSONObject;

/**
 * The callback function for the session initialization of {@link VobileSyncService}.
 */

final class InitSessionCallback implements MsgpackConnection.Callback {
    private VobileSyncService service;
    private ServiceCallback callback;

    /**
     * Constructor
     * @param service   the VobileSyncService instance.
     * @param callback  callback function to the caller
     */
    InitSessionCallback(VobileSyncService service, ServiceCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject result, MsgpackError response) {
        // Unlike the service step, which requires state 2, this step requires state 3 at the
        // moment the reply arrives.
        if (this.service.getServiceState() != 3) {
            // something wrong.
            VobileSyncError error =
                    new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionInconsistentState, "Service connection state is inconsistent.");
            this.callback.complete(null, error);
        } else {
            if (response != null) {
                // error occurred
                if (response.getType() == 3) {
                    // Same mapping as the service step: type 3 is a protocol error, types 1 and 2
                    // a communication error.
                    VobileSyncError error =
                            new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionProtocolError, response.getErrorMessage());
                    this.callback.complete(null, error);
                } else if (response.getType() == 1 ||
                        response.getType() == 2) {
                    VobileSyncError error =
                            new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionCommunicationError, response.getErrorMessage());
                    this.callback.complete(null, error);
                }
            } else {
                // everything is ok, get the result.
                try {
                    // A missing key makes getString throw, and an empty ID is rejected explicitly;
                    // both end as an unknown connection error.
                    String strSessionID = result.getString("session_id");
                    if (strSessionID == null || strSessionID.length() <= 0) {
                        throw new Exception();
                    }
                    // save the session refresh code
                    QueryUtils.savePreference(service.getCachedRefreshKey(), result.getString("refresh_code"));
                    // save the sessionID
                    QueryUtils.savePreference(service.getCachedSessionIdKey(), strSessionID);
                    // Reached only after both values were saved; if refresh_code was missing,
                    // getString threw first, the session ID was not stored, and the catch reports
                    // an error instead.
                    this.callback.complete(strSessionID, null);
                } catch (Exception error) {
                    VobileSyncError mError =
                            new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionUnknownError, "Service cannot connect.");
                    this.callback.complete(null, mError);
                }
            }
        }
    }
}
