package com.seltetec.vobilesyncapi.serviceinterface;

import com.seltetec.vobilesyncapi.VobileSyncQueryType;
import com.seltetec.vobilesyncapi.VobileSyncService;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackConnection;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackError;
import com.seltetec.vobilesyncapi.utilities.msgpack.MsgpackRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  This class is used to submit the samples for queries.
 *
 */

public final class SampleSubmitter {
    /**
     * Only the most recent submission is tracked, and the callback field is replaced on every
     * submit.
     */
    private MsgpackConnection connection = null;

    private SubmitCallback callback = null;

    public interface SubmitCallback {
        /**
         * Submission Callback
         * @param size      the total number of samples, 0 on failure.
         * @param e         the error if any.
         */
        void onSubmitted(int size, Exception e);
    }

    /**
     * Submit the samples to get candidates.
     * @param data      this contains one piece of data.
     * @param requestID the request ID of the running query.
     * @param config   the query configuration
     * @param timestamp the timestamp of the sample
     * @param callback  the callback function to show the result about submission.
     */
    public final void submit(byte[] data, String requestID, QueryConfiguration config, Date timestamp, SubmitCallback callback) {
        // This is shared by all submissions, so an earlier response still in flight reports to the
        // newest callback.
        this.callback = callback;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("session_id",VobileSyncService.sharedService().getSessionID());
        params.put("request_id", requestID);
        // Timestamps are sent in local time with millisecond precision, for example
        // "20240101120000123"; a null timestamp makes format throw.
        params.put("timestamp", (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(timestamp));
        Map<String, Object> sample_data = new HashMap<String, Object>();
        Map<String, Object> info = new HashMap<String, Object>();
        // check type of the query
        if (config.getType() == VobileSyncQueryType.VobileSyncQueryTypeImage || config.getType() == VobileSyncQueryType.VobileSyncQueryTypeVideo) {
            info.put("format", "JPG");
        }
        else {
            info.put("format", "AAC");
            // These describe one second of 16-bit, signed, little-endian mono audio sampled at
            // 44100 Hz.
            info.put("bitwidth", 16);
            info.put("sfreq", 44100);
            info.put("signed", true);
            info.put("little_endian", true);
            info.put("duration", 1);
            info.put("channel", 1);
        }
        sample_data.put("info", info);
        sample_data.put("data", data);
        params.put("sample_data", sample_data);

        // The previous connection is dropped without cancelling, so its response can still arrive.
        if (this.connection != null) {
            this.connection = null;
        }

        this.connection = new MsgpackConnection(VobileSyncService.sharedService().queryEndPoint());
        this.connection.send(new MsgpackRequest("submit_query_samples", params, new MsgpackConnection.Callback() {
            @Override
            public final void onResponse(JSONObject result, MsgpackError response) {
                if (response != null) {
                    // something wrong
                    if (response.getType() == 3) {
                        SampleSubmitter.this.callback.onSubmitted(0, new Exception(response.getErrorMessage()));
                    } else if (response.getType() == 1 || response.getType() == 2) {
                        SampleSubmitter.this.callback.onSubmitted(0, new Exception(response.getErrorMessage()));
                    }
                } else {
                    // everything is good.
                    try {
                        // A missing sample_total_number is reported as 0 with no error, which
                        // callers cannot tell apart from an empty success.
                        int total = result.getInt("sample_total_number");
                        SampleSubmitter.this.callback.onSubmitted(total, null);
                    } catch (JSONException jSONException) {
                        SampleSubmitter.this.callback.onSubmitted(0x0, null);
                    }
                }

            }
        }));
    }

    /**
     * cancel the submission.
     */
    public final void cancel() {
        if (this.connection != null) {
            this.connection.cancel(true);
            this.connection = null;
        }
    }
}
