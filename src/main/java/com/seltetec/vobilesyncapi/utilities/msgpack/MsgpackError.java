package com.seltetec.vobilesyncapi.utilities.msgpack;

import org.json.JSONObject;

/**
 * A failed call. Type 1: the request could not be sent or no reply came; type 2: the reply could not
 * be read; type 3: the server answered with an error, whose reply map is kept as the response.
 */
public final class MsgpackError {
    private final int type;
    private final String errorMessage;
    private final JSONObject response;

    public MsgpackError(int type, String errorMessage, JSONObject response) {
        this.type = type;
        this.errorMessage = errorMessage;
        this.response = response;
    }

    public int getType() {
        return type;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getResponse() {
        return response;
    }
}
