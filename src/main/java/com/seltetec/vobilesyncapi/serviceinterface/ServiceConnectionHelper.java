/*
 * Drives the service setup and query start requests. The static initService, initSession and
 * refreshSession build parameter maps and send init_service, init_session and refresh_session to
 * the interface endpoint, with InitServiceCallback, InitSessionCallback and RefreshSessionCallback
 * handling the replies. QueryStarter.startQuery creates an instance as the start_query callback,
 * which keeps that call's arguments so it can repeat the start, trigger a session refresh or build
 * the query object. Its retry counter is QueryStarter.retryCount, a static shared across starters,
 * and on success it writes the sample host and port into the shared service.
 */
package com.seltetec.vobilesyncapi.serviceinterface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.AudioQuery;
import com.seltetec.vobilesyncapi.queries.CameraHintQuery;
import com.seltetec.vobilesyncapi.queries.ImageQuery;
import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackConnection;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackError;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  This class is the helper class of {@link VobileSyncService}, it is used to initialize
 *  {@link VobileSyncService} and hide the Process Flow
 */
public final class ServiceConnectionHelper implements MsgpackConnection.Callback {
    /**
     * Together with config, callbacks and queryCallback, holds the arguments of the startQuery
     * call that created this helper, so a retry after error 40001 can call startQuery again with
     * the same values.
     */
    final QueryStarter queryStarter;
    /**
     * The service whose session is refreshed and whose sample host and port are set from the
     * start_query reply.
     */
    private VobileSyncService service;
    final QueryConfiguration config;
    final VobileSyncQueryActivityCallbacks callbacks;
    final QueryStarter.QueryCallback queryCallback;

    /**
     * Constructor
     */
    public ServiceConnectionHelper() {
        // Leaves every field null; the static methods below do not use the instance fields.
        this(null, null, null, null, null);
    }

    /**
     * Initialize the service. This function connects server to get the service id.
     * @param apiToken  the token from the developer.
     * @param callback  the callback function.
     */
    static void initService(String apiToken, final ServiceCallback callback) {
        final VobileSyncService r = VobileSyncService.sharedService();
        // The same key under which InitServiceCallback writes the expiry time.
        final String cache_key = r.getCachedServiceidExpiredKey();
        Context context = VobileSyncService.sharedService().getContext();
        boolean isExpired;
        long expired_date = 0;
        // Without a context expired_date stays 0, which is below any current time, so the server
        // is asked again.
        if (context != null) {
            expired_date = PreferenceManager.getDefaultSharedPreferences(context).getLong(cache_key, 0);
        }
        // Example: an expiry of 0 is less than the current time in milliseconds, so isExpired is
        // true; an expiry of T + 86400000 saved at time T keeps this false for the following day.
        isExpired = (((float)expired_date) < ((new Date()).getTime()));
        if (isExpired) { // expired
            // The service cache is cleared before the request is sent, so it is cleared even if
            // init_service later fails.
            r.clearServiceCache();

            Map<String, Object> serviceParams;
            serviceParams = new HashMap<String, Object>();
            serviceParams.put("protocol_version", "2.1");
            serviceParams.put("device_brand", Build.BRAND);
            serviceParams.put("device_model", Build.MODEL);
            String serviceId = PreferenceManager.getDefaultSharedPreferences(VobileSyncService.sharedService().getContext()).getString("service_id", "");
            // A stored service_id is sent with a "!" prefix; without one, the telephony device ID,
            // or the Android ID when that is unavailable, is used instead.
            if (serviceId == null || serviceId.length() == 0) {
                try {
                    serviceId = ((TelephonyManager)VobileSyncService.sharedService().getContext().getSystemService(Context.TELEPHONY_SERVICE))
                            .getDeviceId();
                } catch (SecurityException e) {
                    // getDeviceId throws SecurityException when the app lacks the phone-state
                    // permission; the null then leads to the Android ID lookup below.
                    serviceId = null;
                }
                if (serviceId == null)
                    serviceId = Settings.Secure.getString(VobileSyncService.sharedService().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            else
                serviceId = "!" + serviceId;
            serviceParams.put("device_internal_id", serviceId);
            serviceParams.put("device_os_name", "android");
            // Sent as the integer API level, not a release name.
            serviceParams.put("device_os_version", Build.VERSION.SDK_INT);
            serviceParams.put("device_locale", Locale.getDefault().getLanguage());
            serviceParams.put("api_key", apiToken);
            serviceParams.put("app_name", r.getContext().getPackageName());
            serviceParams.put("app_version", VobileSyncService.version());
            MsgpackConnection c = new MsgpackConnection(r.interfaceEndPoint());
            // InitServiceCallback accepts the reply only if the service state is 2 when it
            // arrives, then saves the ID and a new expiry.
            c.send(new MsgpackRequest("init_service", serviceParams, new InitServiceCallback(r, callback)));
        }
        else {
            // Cache hit: the callback runs synchronously on the calling thread with the stored
            // service ID, and no request is made.
            callback.complete(QueryUtils.getPreference(r.getCachedServiceIdKey()), null);
        }
    }

    /**
     * Constructor.
     * @param queryStarter      This instance used to start a query.
     * @param service           the instance of VobileSyncService
     * @param config            the configuration of the query.
     * @param callbacks         the activity callback.
     * @param queryCallback     the callback function to caller.
     */
    ServiceConnectionHelper(QueryStarter queryStarter, VobileSyncService service, QueryConfiguration config, VobileSyncQueryActivityCallbacks callbacks, QueryStarter.QueryCallback queryCallback) {
        this.queryStarter = queryStarter;
        this.service = service;
        this.config = config;
        this.callbacks = callbacks;
        this.queryCallback = queryCallback;
    }

    @Override
    public final void onResponse(JSONObject result, MsgpackError response) {
        // Type 3 errors are split by the code that parseErrorCode reads from the message's nested
        // error object; it returns 0 when it cannot read one, which falls to the generic protocol
        // error branch.
        if (response != null) {
            // error occurred
            // get error code.

            if (response.getType() == 3) {
                if (QueryStarter.parseErrorCode(response) == 4004 || QueryStarter.parseErrorCode(response) == 40004) {
                    // the session is expired
                    QueryStarter.retryCount = 0;
                    // Session expired: the counter is reset and this helper is wrapped in
                    // VobileSyncServiceImpl.RefreshCallback for the refresh; nothing is delivered
                    // to queryCallback here.
                    service.refreshSession(new VobileSyncServiceImpl.RefreshCallback(this));
                }
                else if (QueryStarter.parseErrorCode(response) == 40001) {
                    // service, needs to re-authorize
                    if (++QueryStarter.retryCount <= 3) {
                        // Example: the first three 40001 replies raise retryCount to 1, 2 and 3,
                        // and each restarts the query with the same arguments; a fourth raises it
                        // to 4, resets it to 0 and delivers a protocol error. Because the counter
                        // is static, replies for other starters add to the same count.
                        queryStarter.startQuery(config, callbacks, queryCallback);
                    }
                    else {
                        QueryStarter.retryCount = 0;
                       VobileSyncError error =
                                new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryProtocolError, response.getErrorMessage());
                        queryCallback.deliver(null, error);
                    }
                }
                else {
                    // Any other protocol error code ends the attempt with a protocol error
                    // carrying the server message.
                    QueryStarter.retryCount = 0;
                    VobileSyncError error =
                            new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryProtocolError, response.getErrorMessage());
                    queryCallback.deliver(null, error);
                }
            }
            else if (response.getType() == 1 ||
                    response.getType() == 2) {
                // Types 1 and 2 end the attempt with a communication error and a fixed message
                // instead of the server's.
                QueryStarter.retryCount = 0;
                VobileSyncError error =
                        new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryCommunicationError, "Cannot start a query.");
                queryCallback.deliver(null, error);

            }
        } else {
            // Any successful reply resets the shared retry counter, even if building the query
            // fails below.
            QueryStarter.retryCount = 0;
            // everything is ok, get the result.
            try {
                // Only the first service entry is read; a missing or null host or port falls back
                // to the base configuration, and an absent or empty list leaves the previous
                // sample host and port unchanged.
                if (result.has("service_entries") && !result.isNull("service_entries")) {
                    JSONArray service_entries = result.getJSONArray("service_entries");
                    if (service_entries.length() > 0) {
                        JSONObject entry = service_entries.getJSONObject(0);
                        if (entry.has("host") && !entry.isNull("host"))
                            service.sampleHost = entry.getString("host");
                        else {
                            service.sampleHost = service.getBaseConfiguration().getHost();
                        }
                        if (entry.has("port") && !entry.isNull("port"))
                            service.samplePort = entry.getInt("port");
                        else {
                            service.samplePort = service.getBaseConfiguration().getPort();
                        }
                    }
                }

                String requestId = null;
                // getString throws when request_id is missing, which the catch turns into an
                // unknown create-query error with the exception's message.
                requestId = result.getString("request_id");
                if (requestId == null) {
                    throw new Exception();
                }
                VobileSyncQuery query = null;

                // create new query instance
                switch (config.getType()) {
                    case VobileSyncQueryTypeAudio:
                        query = new AudioQuery(requestId, config, callbacks);
                        break;
                    case VobileSyncQueryTypeVideo:
                        query = new CameraHintQuery(requestId, config, callbacks);
                        break;
                    case VobileSyncQueryTypeImage:
                        query = new ImageQuery(requestId, config, callbacks);
                        break;
                    default:
                        break;
                }
                // When both the query and the owner's configuration are non-null, deliver stores
                // the query as the owner's active query and subscribes the owner to the stop
                // notification.
                queryCallback.deliver(query, null);
            }
            catch (Exception error) {
                VobileSyncError mError =
                    new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryUnknownError, error.getLocalizedMessage());
                queryCallback.deliver(null, mError);
            }
        }
    }

    /**
     * Initialize the session. After service id is gotten, the logic will go here.
     * @param serviceID     the service ID from the server.
     * @param userId        the user id, may be null.
     * @param callback      the callback function.
     */
    @SuppressLint("NewApi")
    static void initSession(String serviceID, String userId, final ServiceCallback callback) {
        VobileSyncService r = VobileSyncService.sharedService();
        Map<String, Object> initSessionParams = new HashMap<>();
        initSessionParams.put("service_id", serviceID);
        // user_id is left out of the request entirely when userId is null.
        if (userId != null) {
            initSessionParams.put("user_id", userId);
        }
        MsgpackConnection c = new MsgpackConnection(r.interfaceEndPoint());
        // InitSessionCallback accepts the reply only in service state 3 and saves the session ID
        // and refresh code it returns.
        c.send(new MsgpackRequest("init_session", initSessionParams, new InitSessionCallback(r, callback)));

    }

    /**
     * Refresh the session, some times the session will be invalid, we may get the error message.
     * then need refresh to make it valid again.
     * @param callback  callback function.
     */
    static void refreshSession(final ServiceCallback callback) {
        VobileSyncService r = VobileSyncService.sharedService();
        // Refreshing needs state 4; in any other state the callback fails at once with an
        // inconsistent-state error and nothing is sent.
        if (r.getServiceState() == 4) {
            Map<String, Object> initSessionParams = new HashMap<>();
            // The session ID and refresh code sent here are the ones that InitSessionCallback or
            // an earlier RefreshSessionCallback saved.
            initSessionParams.put("session_id", QueryUtils.getPreference(r.getCachedSessionIdKey()));
            initSessionParams.put("refresh_code", QueryUtils.getPreference(r.getCachedRefreshKey()));
            MsgpackConnection c = new MsgpackConnection(r.interfaceEndPoint());
            // RefreshSessionCallback saves the new pair on success and clears the session cache on
            // failure.
            c.send(new MsgpackRequest("refresh_session", initSessionParams,
                    new RefreshSessionCallback(callback, r)));
        }
        else {
            callback.complete(null,
					new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionInconsistentState, "Service connection state is inconsistent."));
        }
    }
}
