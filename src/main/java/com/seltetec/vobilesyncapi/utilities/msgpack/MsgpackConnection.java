/*
 * Turns one MsgpackRequest into an HTTP exchange on a background thread. pack encodes the
 * parameter map, doInBackground posts it and decodes the reply with toJson, and onPostExecute
 * routes either the result map or a MsgpackError to the request's callback. Each instance is an
 * AsyncTask and so runs once. send stores the request in a field that both the background step and
 * the main-thread step read.
 */
package com.seltetec.vobilesyncapi.utilities.msgpack;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends one request: POST endpoint + method name with the parameters as a msgpack map
 * (Content-Type application/x-msgpack). A 200 reply holds the result map; any other status with a
 * map body is a server error (type 3) whose "message" holds the error as JSON text. The callback
 * runs on the main thread, and not at all after cancel().
 */
public final class MsgpackConnection extends AsyncTask<MsgpackRequest, Void, Object> {

    public interface Callback {
        void onResponse(JSONObject result, MsgpackError error);
    }

    private static final MessagePack MSGPACK = new MessagePack();
    private final String endpoint;
    private MsgpackRequest request;

    public MsgpackConnection(String endpoint) {
        this.endpoint = endpoint;
    }

    public void send(MsgpackRequest request) {
        this.request = request;
        // The thread-pool executor lets several connections be in flight at once; calling send a
        // second time on the same instance fails, since an AsyncTask executes only once.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    @Override
    protected Object doInBackground(MsgpackRequest... requests) {
        HttpURLConnection conn = null;
        int status;
        InputStream in;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is packed fully into memory first so that its exact length is known for
            // fixed-length streaming.
            pack(MSGPACK.createPacker(body), request.getParams());
            conn = (HttpURLConnection) new URL(endpoint + request.getMethod()).openConnection();
            // Connect timeout is 15 s and read timeout 60 s; hitting either raises an IOException,
            // which becomes a type 1 error.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-msgpack");
            conn.setFixedLengthStreamingMode(body.size());
            OutputStream out = conn.getOutputStream();
            body.writeTo(out);
            out.close();
            status = conn.getResponseCode();
            in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        } catch (IOException e) {
            // Any I/O failure while sending or reading the status returns type 1 with the
            // exception text.
            if (conn != null) conn.disconnect();
            return new MsgpackError(1, e.toString(), null);
        }
        try {
            // Below 400 the reply is read from the input stream, otherwise from the error stream;
            // a null stream gives a null reply and therefore type 2.
            Object reply = in == null ? null : toJson(MSGPACK.createUnpacker(in).readValue());
            // The top level must be a map: an array, string or number reply gives type 2, for
            // example "Invalid reply, HTTP 200".
            if (!(reply instanceof JSONObject)) {
                return new MsgpackError(2, "Invalid reply, HTTP " + status, null);
            }
            if (status != 200) {
                // Any status other than 200 with a map body, including other 2xx codes, is type 3;
                // for example a 500 map without "message" gives "HTTP 500".
                return new MsgpackError(3, ((JSONObject) reply).optString("message", "HTTP " + status), (JSONObject) reply);
            }
            return reply;
        } catch (Exception e) {
            return new MsgpackError(2, e.toString(), null);
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Object reply) {
        if (reply instanceof MsgpackError) {
            // Runs on the main thread; exactly one of the two arguments is non-null.
            request.getCallback().onResponse(null, (MsgpackError) reply);
        } else {
            request.getCallback().onResponse((JSONObject) reply, null);
        }
    }

    private static void pack(Packer packer, Object value) throws IOException {
        if (value == null) {
            packer.writeNil();
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            packer.writeMapBegin(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Keys are written as strings through String.valueOf, so a key of 1 is sent as
                // "1".
                packer.write(String.valueOf(entry.getKey()));
                pack(packer, entry.getValue());
            }
            packer.writeMapEnd();
        } else if (value instanceof byte[]) {
            packer.write((byte[]) value);
        } else if (value instanceof Boolean) {
            packer.write(((Boolean) value).booleanValue());
        } else if (value instanceof Integer || value instanceof Long) {
            packer.write(((Number) value).longValue());
        } else if (value instanceof Number) {
            packer.write(((Number) value).doubleValue());
        } else {
            packer.write(value.toString());
        }
    }

    private static Object toJson(Value value) throws JSONException {
        if (value.isMapValue()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<Value, Value> entry : value.asMapValue().entrySet()) {
                Value key = entry.getKey();
                // A key that is not raw falls back to its toString text.
                object.put(key.isRawValue() ? key.asRawValue().getString() : key.toString(), toJson(entry.getValue()));
            }
            return object;
        }
        if (value.isArrayValue()) {
            JSONArray array = new JSONArray();
            for (Value item : value.asArrayValue().getElementArray()) {
                array.put(toJson(item));
            }
            return array;
        }
        if (value.isRawValue()) return value.asRawValue().getString();
        // Integers come back as Long and floats as Double; nil and any other type become
        // JSONObject.NULL.
        if (value.isIntegerValue()) return value.asIntegerValue().getLong();
        if (value.isFloatValue()) return value.asFloatValue().getDouble();
        if (value.isBooleanValue()) return value.asBooleanValue().getBoolean();
        return JSONObject.NULL;
    }
}
