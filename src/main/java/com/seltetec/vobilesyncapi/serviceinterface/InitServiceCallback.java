/*
 * Handles the server's reply to the init_service request that ServiceConnectionHelper.initService
 * sends. It first checks that the shared service is in state 2. It then maps a MsgpackError to a
 * protocol or communication error. On success it stores the returned service_id and an expiry time
 * one day ahead, then passes the ID to the ServiceCallback. initService later reads that stored
 * expiry to decide whether to contact the server again or reuse the cached ID.
 */
package com.seltetec.vobilesyncapi.serviceinterface;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackConnection;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackError;

import java.util.Date;

import org.json.JSONObject;

/**
 * The callback function for {@link VobileSyncService} initialization
 */

final class InitServiceCallback implements MsgpackConnection.Callback {
    /**
     * Used only when the reply arrives, to read the service state and the preference keys.
     */
    private VobileSyncService service;
    private ServiceCallback callback;

    /**
     * Constructor.
     * @param service   the VobileSyncService instance.
     * @param callback  the callback function.
     */
    InitServiceCallback(VobileSyncService service, ServiceCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject result, MsgpackError response) {
        // The state is read when the reply arrives, not when the request was sent, so a state
        // change in between makes even a good reply fail as inconsistent.
        if (this.service.getServiceState() != 2) {
            // something wrong.
            VobileSyncError error =
                    new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionInconsistentState, "Service connection state is inconsistent.");
            this.callback.complete(null, error);
        } else {
            if (response != null) {
                // error occurred
                if (response.getType() == 3) {
                    // Error type 3 maps to a protocol error and types 1 and 2 to a communication
                    // error, both carrying the server's error message.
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
                    // getString throws when service_id is missing, which lands in the catch below
                    // and becomes an unknown connection error.
                    String strServiceID = result.getString("service_id");
                    if (strServiceID == null) {
                        throw new Exception();
                    }
                    // save the Service ID
                    QueryUtils.savePreference(service.getCachedServiceIdKey(), strServiceID);

                    // the cached service ID expires after one day
                    String cache_key = service.getCachedServiceidExpiredKey();
                    // Example: with the clock at T milliseconds the stored expiry is T + 86400000,
                    // and initService reuses the cached ID while the current time is below that.
                    long next_date = (new Date()).getTime() + 86400000;
                    // With a null or empty key no expiry is written here, so the next initService
                    // call finds no new expiry and may ask the server again.
                    if (cache_key != null && cache_key.length() > 0) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(VobileSyncService.sharedService().getContext());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putLong(cache_key, next_date);
                        // commit writes synchronously, so the expiry is stored before the callback
                        // below runs.
                        editor.commit();
                    }

                    // The ID is passed back only after both the ID and its expiry have been saved.
                    this.callback.complete(strServiceID, null);
                } catch (Exception error) {
                    VobileSyncError mError =
                            new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionUnknownError, "Service cannot connect.");
                    this.callback.complete(null, mError);
                }
            }
        }
    }
}
