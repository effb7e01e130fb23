package com.seltetec.vobilesyncapi.utilities.msgpack;

import java.util.Map;

/**
 * One call of the service interface: the method name, its parameters and the callback for the reply.
 */
public final class MsgpackRequest {
    private final String method;
    private final Map<String, Object> params;
    private final MsgpackConnection.Callback callback;

    public MsgpackRequest(String method, Map<String, Object> params, MsgpackConnection.Callback callback) {
        this.method = method;
        this.params = params;
        this.callback = callback;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public MsgpackConnection.Callback getCallback() {
        return callback;
    }
}
