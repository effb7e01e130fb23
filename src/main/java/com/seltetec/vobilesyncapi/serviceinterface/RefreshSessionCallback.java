/*
 * Handles the server's reply to the refresh_session request sent by
 * ServiceConnectionHelper.refreshSession, without checking the service state. Any MsgpackError or
 * unusable reply clears the cached session through clearSessionCache. A valid reply overwrites the
 * cached refresh code and session ID and passes the new session ID to the ServiceCallback.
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
 * The callback function for session refresh
 */

final class RefreshSessionCallback implements MsgpackConnection.Callback {
    private ServiceCallback callback;
    private VobileSyncService service;

    /**
     * Constructor
     * @param callback  callback function.
     * @param service   the VobileSyncService instance.
     */
    RefreshSessionCallback(ServiceCallback callback, VobileSyncService service) {
        this.callback = callback;
        this.service = service;
    }

    @Override
    public final void onResponse(JSONObject result, MsgpackError response) {
        // Type 3 becomes a session-refresh protocol error and types 1 and 2 a session-refresh
        // communication error.
        if (response != null) {
            // error occurred
            if (response.getType() == 3) {
                VobileSyncError error =
                        new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceSessionRefreshProtocolError, response.getErrorMessage());
                this.callback.complete(null, error);
            } else if (response.getType() == 1 ||
                    response.getType() == 2) {
                VobileSyncError error =
                        new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceSessionRefreshCommunicationError, response.getErrorMessage());
                this.callback.complete(null, error);
            }
            // Runs for every error type, and only after the callback has returned, so the callback
            // still runs before the cache is cleared.
            this.service.clearSessionCache();

        } else {
            // everything is ok, get the result.
            try {
                String strSessionID = result.getString("session_id");
                if (strSessionID == null || strSessionID.length() <= 0) {
                    throw new Exception();
                }
                // save the session refresh code
                QueryUtils.savePreference(service.getCachedRefreshKey(), result.getString("refresh_code"));
                // Stored after the refresh code, so a reply missing refresh_code throws before the
                // session ID changes and ends in the catch below.
                QueryUtils.savePreference(service.getCachedSessionIdKey(), strSessionID);
                this.callback.complete(strSessionID, null);

            } catch (Exception error) {
                // clear the session information
                this.service.clearSessionCache();

                // Missing or empty session IDs and missing refresh codes all end here as a refresh
                // protocol error, after the cache is cleared.
                VobileSyncError mError =
                        new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceSessionRefreshProtocolError, "Session cannot refresh.");
                this.callback.complete(null, mError);
            }
        }
    }
}
