/*
 * Streams encoded audio chunks to the sample service while a query runs. initialize starts the
 * worker, which produces AAC chunks. startQuery spawns a thread that takes each chunk from the
 * worker's encoder and posts it as message 43, so submitSample runs on the handler's thread rather
 * than the sampling thread. Each accepted upload advances sampleIndex and reports progress. The
 * running flag, queryStatus and the handler's queue are shared between that thread and the query's
 * methods. clearResources lowers running before it stops the worker, so the loop can end.
 */
package com.seltetec.vobilesyncapi.queries;

import android.os.Message;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncErrorCode;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.serviceinterface.SampleSubmitter;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;

import java.util.Date;

/**
 * Online audio query: records 44.1 kHz mono, encodes it into AAC chunks and submits each chunk
 * while polling for results; it times out after the configured number of samples.
 */
public final class AudioQuery extends VobileSyncQuery
{
    /**
     * Created once per query and reused across start, pause and resume; its encoder is the only
     * source the sampling thread reads from.
     */
    private QueryWorker worker;
    private Thread sampleThread;
    /**
     * volatile because startQuery and clearResources write it on one thread while the sampling
     * loop reads it on another; without it the loop might never see the change to false.
     */
    private volatile boolean running;

    public AudioQuery(String requestID, QueryConfiguration queryConfig, VobileSyncQueryActivityCallbacks callbacks)
    {
        super(requestID, queryConfig, callbacks);
        worker = new QueryWorker(this);
    }

    @Override
    protected final void createMessageHandler()
    {
        final AudioQuery query = this;
        handler = new QueryMessageHandler(this)
        {
            @Override
            public final void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // super.handleMessage runs first for every code, so the base handling always
                // happens; only these three codes get extra work here, and only 43 is posted from
                // this file.
                switch (msg.what)
                {
                    case 21:
                        query.callbacks.didInitializeAudioWithQuery(query);
                        break;
                    case 22:
                        query.callbacks.didUpdateAudioMetering(query, (Float) msg.obj);
                        break;
                    case 43:
                        query.submitSample((byte[]) msg.obj);
                        break;
                }
            }
        };
    }

    @Override
    public final void initialize()
    {
        // Only starts the worker; the audio-initialized callback is reported later, when message
        // 21 reaches the handler.
        worker.start(2, null, 0, 0);
    }

    @Override
    public final void startQuery()
    {
        super.startQuery();
        // The base startQuery decides whether the query really enters QUERYING; if it does not, no
        // thread is started and nothing is reset.
        if (queryStatus != QueryStatus.QUERYING)
        {
            return;
        }
        sampleIndex = 0;
        running = true;
        // The encoder is reset before the new thread begins taking from it.
        worker.getEncoder().reset();
        worker.setRunning(true);
        sampleThread = new Thread(new Runnable()
        {
            @Override
            public final void run()
            {
                while (running)
                {
                    Object aac = worker.getEncoder().take();
                    // Rechecking after take() returns drops a chunk that arrives after stop, or
                    // while paused, instead of posting it for upload.
                    if (running && aac != null && queryStatus == QueryStatus.QUERYING)
                    {
                        handler.sendMessage(handler.obtainMessage(43, aac));
                    }
                }
            }
        });
        sampleThread.start();
        listenQueryResult();
        handler.sendEmptyMessage(1);
    }

    private void submitSample(byte[] aac)
    {
        // A chunk that was still queued when the query paused or ended is ignored.
        if (queryStatus != QueryStatus.QUERYING)
        {
            return;
        }
        // Created lazily on the first chunk and kept across pause, which only cancels it;
        // clearResources discards it.
        if (sampleUploader == null)
        {
            sampleUploader = new SampleSubmitter();
        }
        sampleUploader.submit(aac, requestID, configuration, new Date(), new SampleSubmitter.SubmitCallback()
        {
            @Override
            public final void onSubmitted(int validSampleCount, Exception exception)
            {
                // A failure is reported as message 0 with an upload error. A success is counted
                // only while still QUERYING, so a reply that lands after a pause does not advance
                // sampleIndex.
                if (exception != null)
                {
                    handler.sendMessage(handler.obtainMessage(0, new VobileSyncError(VobileSyncErrorCode.VobileSyncQueryUploadFailed, exception.getMessage())));
                }
                else if (queryStatus == QueryStatus.QUERYING)
                {
                    sampleIndex += 1;
                    handler.sendMessage(handler.obtainMessage(32, sampleIndex));
                    handler.sendMessage(handler.obtainMessage(31, validSampleCount));
                    // Duration 0 means no sample limit. For example, with duration 3 the third
                    // accepted chunk makes sampleIndex 3 and message 5 is posted; == fires it
                    // exactly once.
                    if (configuration.getDuration() != 0 && sampleIndex == configuration.getDuration())
                    {
                        handler.sendEmptyMessage(5);
                    }
                }
            }
        });
    }

    @Override
    public final void pauseQuery()
    {
        if (queryStatus == QueryStatus.QUERYING)
        {
            queryStatus = QueryStatus.PAUSED;
            // Pausing stops the worker and the result listener and cancels uploads in flight; the
            // uploader object is kept for resume.
            worker.setRunning(false);
            if (resultListener != null)
            {
                resultListener.stop();
            }
            if (sampleUploader != null)
            {
                sampleUploader.cancel();
            }
        }
    }

    @Override
    public final void resumeQuery()
    {
        if (queryStatus == QueryStatus.PAUSED)
        {
            queryStatus = QueryStatus.QUERYING;
            worker.setRunning(true);
            // The listener was stopped by pauseQuery, so it has to be restarted here.
            listenQueryResult();
        }
    }

    @Override
    protected final void clearResources()
    {
        // running is cleared before the worker stops and the thread is interrupted, so when take()
        // returns the loop's guard sees false and posts nothing more.
        running = false;
        // Drops chunks already posted but not yet handled, so submitSample does not run for them
        // after teardown.
        handler.removeMessages(43);
        worker.stop();
        if (sampleThread != null)
        {
            sampleThread.interrupt();
            sampleThread = null;
        }
        if (resultListener != null)
        {
            resultListener.stop();
            resultListener = null;
        }
        if (sampleUploader != null)
        {
            sampleUploader.cancel();
            sampleUploader = null;
        }
    }
}
