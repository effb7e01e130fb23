/*
 * Keeps one connection to a sync service and builds listening queries on it, refusing a new query
 * while one is active. connectService parses a configuration. With no host it is connected at
 * once; otherwise serviceState moves from 2 to 3 to 4 through service and session setup.
 * createQuery needs state 4 and no active query, and sends each query type down one of three
 * paths: a hint-backed local query, an online query, or both joined into a ChainedQuery. Outcomes
 * reach the listeners as messages 0–3 through ServiceHandler on the main looper. The query-stopped
 * event (update) and disconnect both clear activeQuery and release the cached hint stores.
 */
package com.seltetec.vobilesyncapi.serviceinterface;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.VobileSyncQueryType;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.queries.AbstractQuery;
import com.seltetec.vobilesyncapi.queries.ChainedQuery;
import com.seltetec.vobilesyncapi.queries.LocalAudioQuery;
import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.queries.queryhints.DatabaseHintProvider;
import com.seltetec.vobilesyncapi.queries.queryhints.QueryHintStore;
import com.seltetec.vobilesyncapi.utilities.EventBus;
import com.seltetec.vobilesyncapi.utilities.SyncLogger;
import com.seltetec.vobilesyncapi.utilities.configurations.ConfigurationParser;
import com.seltetec.vobilesyncapi.utilities.configurations.HintSourceConfiguration;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;
import com.seltetec.vobilesyncapi.utilities.configurations.ServiceConfiguration;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

// Service states: 1 = disconnected, 2 = connecting, 3 = creating session, 4 = connected
public class VobileSyncServiceImpl implements Observer {

    /**
     * Resumes a query start that was waiting for a session refresh. On success it calls the
     * owner's query starter again with the stored config, activity callbacks and query callback.
     * On failure it delivers a null query with the error to that same query callback.
     */
    public static final class RefreshCallback {

        private ServiceConnectionHelper owner;

        RefreshCallback(ServiceConnectionHelper o) {
            owner = o;
        }


        /**
         * Called when the session refresh completes
         * @param err   Session refresh error, null if refresh was successful
         */
        public final void onResult(VobileSyncError err) {
            if (err == null) {
                owner.queryStarter.startQuery(owner.config, owner.callbacks,
                        owner.queryCallback);
            } else {
                owner.queryCallback.deliver(null, err);
            }
        }
    }

    /**
     * Internal result path used when one query is built as a step of another. Where callers pass
     * null instead, results go to the public listener as messages 2 and 3.
     */
    interface QueryCallback {
        void onCreated(VobileSyncQuery query);
        void onFailed(VobileSyncError err);
    }

    protected VobileSyncServiceImpl() {}
    protected static VobileSyncService sharedInstance;

    /**
     * Created once per instance. Every listener call in this class is posted through it, so
     * listeners always run on the main thread.
     */
    final ServiceHandler messageHandler = new ServiceHandler(this);
    static final class ServiceHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep the service alive. If the service has been
         * collected, the message is dropped at the null check below.
         */
        private WeakReference<VobileSyncServiceImpl> serviceRef;

        ServiceHandler(VobileSyncServiceImpl impl) {
            super(Looper.getMainLooper());
            serviceRef = new WeakReference<VobileSyncServiceImpl>(impl);
        }

        @Override
        public final void handleMessage(Message msg) {
            VobileSyncServiceImpl service = serviceRef.get();
            if (service == null) {
                return;
            }

            // Codes: 0 connected, 1 connection failed, 2 query created, 3 query creation failed.
            // Each case does nothing when its listener is null, so a message that arrives before a
            // listener is set is lost.
            switch (msg.what) {
                case 0:    // Service connected
                {
                    if (service.connectListener != null) {
                        service.connectListener.onServiceConnected();
                    }
                    break;
                }
                case 1:    // Service connection failed
                {
                    if (service.connectListener != null) {
                        // A null payload is passed through as a null error, unlike case 3, which
                        // substitutes a generic error.
                        VobileSyncError error = msg.obj != null ? (VobileSyncError) msg.obj : null;
                        service.connectListener.onConnectionFailed(error);
                    }
                    break;
                }
                case 2: // Query created
                {
                    if (service.queryListener != null) {
                        VobileSyncQuery query = (VobileSyncQuery)msg.obj;
                        service.queryListener.onQueryCreated(query);
                    }
                    break;
                }
                case 3: // Query creation failed
                {
                    if (service.queryListener != null) {
                        VobileSyncError error = msg.obj != null ?
                                (VobileSyncError) msg.obj : new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryUnknownError, "Query creation error.");
                        service.queryListener.onCreationFailed(error);
                    }
                    break;
                }
            }
        }
    };


    protected String apiKey;


    /**
     * Null until a session is set up. It is cleared on each successful configuration parse and on
     * disconnect. refreshSession overwrites it with whatever the refresh returns, including null.
     */
    String sessionId;

    protected String sampleHost;
    protected int samplePort;


    /**
     * Uses the codes in the class comment. Only 4 counts as connected, and update also sets 4
     * whenever a query stops.
     */
    int serviceState = 1;
    /**
     * The handler reads these at delivery time, so a listener replaced before a message is handled
     * receives that message.
     */
    private VobileSyncService.OnConnectListener connectListener;
    private VobileSyncService.OnQueryCreateListener queryListener;

    Context context;

    ServiceConfiguration configuration;


    VobileSyncQuery activeQuery;


    /**
     * Used only by startOnlineQuery.
     */
    private QueryStarter connectionHelper = new QueryStarter();

    public void connectService(final Context context, final String apiKey, InputStream configPath,
                                      final String reuseToken, VobileSyncService.OnConnectListener onConnect) {


        // Version and memory class info (built but not logged)
        String versionInfo = "mSync: " + VobileSyncService.version();
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String memInfo = "MemoryClass: " + actManager.getMemoryClass();

        // Stored before parsing so the parse callback and SyncLogger.init can use them.
        this.context = context;
        this.connectListener = onConnect;
        this.apiKey = apiKey;

        (new ConfigurationParser()).parse(configPath, new ConfigurationParser.ParseCallback() {
            @Override
            public final void onResult(ServiceConfiguration config, VobileSyncError error) {
                // A parse error and a null configuration both report message 1 and leave
                // serviceState unchanged, so a later connect can try again.
                if (error != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, error));
                } else if (config == null) {
                    error = new VobileSyncError(VobileSyncErrorCode.VobileSyncConfFileParsingError,
                            "Configuration parsing error!");
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, error));
                } else {
                    if (config.isAllowLogs())
                        SyncLogger.init(VobileSyncServiceImpl.this.context, apiKey);
                    // Runs before the state check, so a second connect while connected still swaps
                    // in the new configuration and clears sessionId, then reports that the service
                    // is already connected.
                    configuration = config;
                    sessionId = null;

                    // If no host is configured, connect locally.
                    if (config.getHost() == null || config.getHost().length() == 0) {
                        serviceState = 4;
                        messageHandler.sendEmptyMessage(0);
                    } else {
                        // Remote setup starts only from state 1. State 2 marks it as in progress,
                        // so overlapping calls get the occupied error below.
                        if (serviceState == 1) {
                            serviceState = 2;
                            ServiceConnectionHelper.initService(apiKey, new ServiceCallback() {
                                @Override
                                public final void complete(String serviceId, VobileSyncError err) {
                                    // With a service id, a non-empty session id cached under
                                    // getCachedSessionIdKey connects the service without creating
                                    // a new session.
                                    if (serviceId != null) {
                                        // Already has service id, check if we have session id.
                                        // Session is already created, so use it
                                        sessionId = QueryUtils.getPreference(getCachedSessionIdKey());

                                        if (sessionId != null && sessionId.length() > 0) {
                                            serviceState = 4;
                                            messageHandler.sendEmptyMessage(0);
                                        }
                                        else {
                                            // Check if the connection is inconsistent
                                            if (serviceState == 2) {
                                                serviceState = 3;
                                                // Create new session
                                                ServiceConnectionHelper.initSession(serviceId, reuseToken, new ServiceCallback() {
                                                    @Override
                                                    public final void complete(String sessionId1, VobileSyncError err) {
                                                        // Success sets state 4. Failure resets state 1 and
                                                        // forwards err, which may be null; message 1 then
                                                        // passes null to onConnectionFailed.
                                                        if (sessionId1 != null) {
                                                            sessionId = sessionId1;
                                                            serviceState = 4;
                                                            messageHandler.sendEmptyMessage(0);
                                                        } else {
                                                            serviceState = 1;
                                                            messageHandler.sendMessage(messageHandler.obtainMessage(1, err));
                                                        }
                                                    }
                                                });
                                            } else {
                                                serviceState = 1;
                                                err = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionInconsistentState,
                                                        "Service connection state is inconsistent.");
                                                messageHandler.sendMessage(messageHandler.obtainMessage(1, err));
                                            }
                                        }
                                    } else {
                                        // No service id: back to state 1 with the returned error.
                                        serviceState = 1;
                                        messageHandler.sendMessage(messageHandler.obtainMessage(1, err));
                                    }
                                }
                            });
                        } else {
                            // State 4 reports already connected. States 2 and 3 report the
                            // connection as occupied.
                            VobileSyncError err = null;
                            if (serviceState == 4) {
                                err = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceAlreadyConnected,
                                        "Service already connected.");
                            } else {
                                err = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceConnectionOccupied,
                                        "Service connection is occupied.");
                            }
                            messageHandler.sendMessage(messageHandler.obtainMessage(1, err));
                        }
                    }
                }
            }
        });
    }

    /**
     * Created lazily and keyed by query type, one store per type. A store is reused across queries
     * until update, disconnect or a failed combined query releases and clears it.
     */
    HashMap<VobileSyncQueryType, QueryHintStore> hintStores;

    /**
     * Finds or builds the hint store for the type, loads it, then builds a LocalAudioQuery.
     * Results go to callback when it is non-null, otherwise as messages 2 and 3.
     */
    private void startHintQuery(final VobileSyncQueryType type,
                                final VobileSyncQueryActivityCallbacks callbacks, final QueryConfiguration queryConfig, final QueryCallback callback) {
        if (hintStores == null) {
            hintStores = new HashMap<VobileSyncQueryType, QueryHintStore>();
        }

        QueryHintStore store = hintStores.get(type);
        if (store == null) {
            ArrayList<HintSourceConfiguration> sourceConfigs = configuration.getHintSources(type);
            // Only AudioUsingHints with at least one hint source gets a DatabaseHintProvider. Any
            // other type, or a null or empty source list, fails with an invalid configuration
            // error and nothing is cached.
            if (type == VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints && sourceConfigs != null
                    && sourceConfigs.size() > 0) {
                store = new DatabaseHintProvider(apiKey, sourceConfigs);
            } else {
                store = null;
            }
            if (store == null) {
                VobileSyncError err = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryUnknownError, "Invalid hint source configuration.");

                if (callback == null)
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, err));
                else
                    callback.onFailed(err);
                return;
            }

            // Cached only after it was built, so a failed attempt reads the configuration again
            // next time.
            hintStores.put(type, store);
        }

        store.load(new QueryHintStore.Callback2() {
            @Override
            public final void onLoaded() {
                VobileSyncQuery query = null;
                if (type == VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints) {
                    query = new LocalAudioQuery("", queryConfig, callbacks);
                }

                // A null configuration means disconnect ran while the store was loading, and the
                // query is reported as failed.
                if (query == null || configuration == null) {
                    VobileSyncError err = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryUnknownError,
                            "Local query type not supported.");

                    if (callback == null)
                        messageHandler.sendMessage(messageHandler.obtainMessage(3, err));
                    else
                        callback.onFailed(err);
                    return;
                }

                // Set before reporting so createQuery rejects further calls. In the combined path
                // this holds the hint query until the ChainedQuery replaces it.
                activeQuery = query;

                // update unsubscribes again, so each created hint query adds one subscription that
                // is removed when a query stops.
                EventBus.getInstance().subscribe(AbstractQuery.VobileSyncQueryDidStopNotification, VobileSyncServiceImpl.this);

                if (callback == null)
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, query));
                else
                    callback.onCreated(query);
            }

            @Override
            public final void onError(VobileSyncError err) {
                if (callback == null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, err));
                } else {
                    callback.onFailed(err);
                }
            }
        });
    }

    /**
     * Works only with a configured host. It wraps callback together with this service in
     * QueryStarter.QueryCallback and passes that to the query starter.
     */
    final void startOnlineQuery(final VobileSyncQueryActivityCallbacks callbacks, final QueryConfiguration queryConfig, final QueryCallback callback) {
        if (configuration.hasHost()) {
            connectionHelper.startQuery(queryConfig, callbacks, new QueryStarter.QueryCallback(this, callback));
        } else {
            VobileSyncError err = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceCreateQueryUnknownError,
                    "Configuration does not support online queries.");

            if (callback == null)
                messageHandler.sendMessage(messageHandler.obtainMessage(3, err));
            else
                callback.onFailed(err);
        }
    }

    /**
     * The listener is replaced on every call, including calls rejected right below.
     */
    public void createQuery(final VobileSyncQueryType type, final VobileSyncQueryActivityCallbacks callbacks,
                                   final HashMap<VobileSyncQuery.VobileSyncQueryParameterKey, VobileSyncQuery.VobileSyncQueryParameterValue> parameters,
                                   final VobileSyncService.OnQueryCreateListener onCreate) {
        queryListener = onCreate;

        // The active-query check comes before the connection check, so a call that fails both
        // reports the active-query error.
        if (activeQuery != null) {
            VobileSyncError err = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceActiveQueryExists,
                    "Active query already exists.");
            messageHandler.sendMessage(messageHandler.obtainMessage(3, err));
            return;
        } else if (!isConnected()) {
            VobileSyncError err = new VobileSyncError(VobileSyncErrorCode.VobileSyncServiceNotConnected,
                    "Service not connected.");
            messageHandler.sendMessage(messageHandler.obtainMessage(3, err));
            return;
        }

        // Merges caller parameters with the configured defaults for this type. In the combined
        // path it configures the ChainedQuery itself, while each step builds its own
        // configuration.
        final QueryConfiguration queryConfig = QueryConfiguration.fromParameters(type, parameters, configuration.getQuery(type));

        // Combined query: first a hint audio query, and only after it is created an online video
        // query, both with null activity callbacks. Only the resulting ChainedQuery, with the
        // caller's callbacks, is reported to the listener.
        if (type == VobileSyncQueryType.VobileSyncQueryTypeVideoAndAudio) {
            startHintQuery(VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints, null, QueryConfiguration.fromParameters(VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints, parameters, configuration.getQuery(VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints)),
                    new QueryCallback() {
                        @Override
                        public final void onCreated(final VobileSyncQuery query) {
                            // A disconnect between steps leaves configuration null. The flow then
                            // stops here without sending any listener message.
                            if (configuration == null)
                                return;

                            QueryConfiguration configurationAlt = QueryConfiguration.fromParameters(VobileSyncQueryType.VobileSyncQueryTypeVideo, parameters, configuration.getQuery(VobileSyncQueryType.VobileSyncQueryTypeVideo));
                            startOnlineQuery(null, configurationAlt, new QueryCallback() {
                                @Override
                                public final void onCreated(VobileSyncQuery query1) {
                                    if (configuration == null)
                                        return;

                                    ChainedQuery cQuery = new ChainedQuery(query, query1, queryConfig, callbacks);
                                    activeQuery = cQuery;

                                    messageHandler.sendMessage(messageHandler.obtainMessage(2, cQuery));
                                }

                                @Override
                                public final void onFailed(VobileSyncError err) {
                                    // Undoes the first step: stops the hint query already stored
                                    // as activeQuery and releases every hint store before
                                    // reporting failure.
                                    if (activeQuery != null) {
                                        activeQuery.stopQuery();
                                        activeQuery = null;
                                    }

                                    if (hintStores != null) {
                                        for (QueryHintStore store : hintStores.values()) {
                                            store.release();
                                        }
                                        hintStores.clear();
                                    }

                                    messageHandler.sendMessage(messageHandler.obtainMessage(3, err));
                                }
                            });
                        }

                        @Override
                        public final void onFailed(VobileSyncError err) {
                            messageHandler.sendMessage(messageHandler.obtainMessage(3, err));
                        }
                    });
        }
        else if (type.ordinal() >= VobileSyncQueryType.VobileSyncQueryTypeAudioUsingHints.ordinal()) {
            startHintQuery(type, callbacks, queryConfig, null);
        } else {
            startOnlineQuery(callbacks, queryConfig, null);
        }
    }


    /**
     * Clears configuration first so in-flight callbacks that check it for null stop early. It then
     * stops the active query, resets state and ids, and releases the stores. Listeners and cached
     * preferences are left as they are.
     */
    public void disconnect() {
        configuration = null;
        if (activeQuery != null) {
            activeQuery.stopQuery();
            activeQuery = null;
        }

        serviceState = 1;
        sessionId = null;
        apiKey = null;

        if (hintStores != null) {
            for (QueryHintStore store : hintStores.values()) {
                store.release();
            }
            hintStores.clear();
        }

        SyncLogger.flush();
    }

    /**
     * Called by the event bus when a query posts its stop notification. It sets state 4 whatever
     * the state was before. Releasing the stores means the next hint query builds and loads a new
     * store.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Query is done we reset state
        serviceState = 4;
        EventBus.getInstance().unsubscribe(AbstractQuery.VobileSyncQueryDidStopNotification, this);
        activeQuery = null;

        SyncLogger.flush();

        if (hintStores != null) {
            for (QueryHintStore store : hintStores.values()) {
                store.release();
            }
            hintStores.clear();
        }
    }

    /**
     * Get hint source configurations for the current session.
     * @param type  Query type
     * @return      List of hint source configurations
     */
    public ArrayList<HintSourceConfiguration> getHintSourceConfigurations(VobileSyncQueryType type) {
        // Needs a parsed configuration; configuration is null before the first successful parse
        // and after disconnect.
        return configuration.getHintSources(type);
    }



    /**
     * Get query hint store for a given audio query type
     * @param type  Query type
     * @return      Hint store
     */
    public QueryHintStore getStore(VobileSyncQueryType type) {
        // Null before the first hint query and after the stores are cleared.
        return hintStores != null ? hintStores.get(type) : null;
    }

    /**
     * Stores the returned session id even when it is null on failure, then hands the error to the
     * callback.
     */
    protected void refreshSession(final RefreshCallback callback) {
        ServiceConnectionHelper.refreshSession(new ServiceCallback() {
            @Override
            public final void complete(String sessionId1, VobileSyncError err) {
                sessionId = sessionId1;
                callback.onResult(err);
            }
        });
    }

    /**
     * States 2 and 3 are still in progress, so they count as not connected.
     */
    protected boolean isConnected() {
        return (serviceState == 4);
    }


    public Context getContext() {
        return this.context;
    }

    protected int getServiceState() {
        return serviceState;
    }

    protected String getSessionID() {
        return sessionId;
    }

    protected ServiceConfiguration getBaseConfiguration() {
        return configuration;
    }



    protected String interfaceEndPoint() {
        return String.format("https://%s:%d/%s", getBaseConfiguration().getHost(),
                getBaseConfiguration().getSslPort(), "acr/api/");
    }

    protected String queryEndPoint() {
        return this.samplePort == 80 ? String.format("http://%s:%d/%s", this.sampleHost, this.samplePort, "acr/api/")
                : String.format("https://%s:%d/%s", this.sampleHost, this.samplePort, "acr/api/");
    }

    /**
     * Each cache key joins host, API key and the suffix "2.1", with a bare prefix when host or API
     * key is null (apiKey is null after disconnect). For host "h" and key "k" the four keys are
     * "expired_h_k2.1", "service_id_h_k2.1", "session_id21hk2.1" and "refresh_code21hk2.1".
     */
    protected String getCachedServiceidExpiredKey() {
        return configuration.getHost() != null && apiKey != null ? String.format("expired_%s_%s%s", configuration.getHost(), apiKey, "2.1") : "expired_";
    }

    protected String getCachedServiceIdKey() {
        return configuration.getHost() != null && apiKey != null ? String.format("%s_%s_%s%s", "service_id", configuration.getHost(), apiKey, "2.1") : "service_id";
    }

    protected String getCachedSessionIdKey() {
        return configuration.getHost() != null && apiKey != null ? String.format("%s%s%s%s%s%s", "session_id", "2", "1", configuration.getHost(), apiKey, "2.1") : "session_id";
    }

    protected String getCachedRefreshKey() {
        return configuration.getHost() != null && apiKey != null ? String.format("%s%s%s%s%s%s", "refresh_code", "2", "1", configuration.getHost(), apiKey, "2.1") : "refresh_code";
    }

    /**
     * Removes the service id, its expiry entry and the session id from the default preferences.
     * commit writes synchronously before returning.
     */
    protected void clearServiceCache() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(getCachedServiceIdKey());
        editor.remove(getCachedServiceidExpiredKey());
        editor.remove(getCachedSessionIdKey());
        editor.commit();
    }

    /**
     * Removes only the refresh code and the session id; the cached service id stays.
     */
    protected void clearSessionCache() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(getCachedRefreshKey());
        editor.remove(getCachedSessionIdKey());
        editor.commit();
    }
}
