/*
 * Combines two child queries into one by routing every callback of both children through a single
 * PartCallbacks instance, which re-reports each event to this query's own callbacks with this
 * query as the source. Lifecycle calls fan out to both children in audio-then-video order.
 * readyParts and startReported are the shared state: the first counts initialization reports so
 * this query can move from NOT_INITIALIZED to IDLE, and the second lets only the first child's
 * start event through.
 */
package com.seltetec.vobilesyncapi.queries;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.seltetec.vobilesyncapi.VobileSyncError;
import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.VobileSyncQueryActivityCallbacks;
import com.seltetec.vobilesyncapi.utilities.configurations.QueryConfiguration;

import org.json.JSONObject;

/**
 * Audiovisual query: runs an audio-hint query and a video query side by side as one query. The
 * parts report to this query's callbacks as this query; it is ready once both parts are, and it
 * ends when either part ends.
 */
public final class ChainedQuery extends VobileSyncQuery
{
    private final VobileSyncQuery audioQuery;
    private final VobileSyncQuery videoQuery;
    /**
     * Counts initialization reports from either part; reset to 0 in initialize.
     */
    private int readyParts;
    /**
     * Reset on each start so that the first start event of the new run is forwarded.
     */
    private boolean startReported;

    public ChainedQuery(VobileSyncQuery audioHintQuery, VobileSyncQuery videoQuery, QueryConfiguration queryConfig, VobileSyncQueryActivityCallbacks callbacks)
    {
        // The chain gets an empty request id; each part keeps its own.
        super("", queryConfig, callbacks);
        this.audioQuery = audioHintQuery;
        this.videoQuery = videoQuery;
        // One forwarder replaces both parts' callbacks, so the caller's callbacks hear only about
        // the chain and never about a part directly.
        PartCallbacks forwarder = new PartCallbacks();
        audioHintQuery.callbacks = forwarder;
        videoQuery.callbacks = forwarder;
    }

    @Override
    protected final void createMessageHandler()
    {
        // A plain base handler, since the chain posts no codes of its own.
        handler = new QueryMessageHandler(this);
    }

    @Override
    public final void initialize()
    {
        readyParts = 0;
        audioQuery.initialize();
        videoQuery.initialize();
    }

    @Override
    public final void startQuery()
    {
        super.startQuery();
        // The parts are started only if the base accepted the start for the chain.
        if (queryStatus == QueryStatus.QUERYING)
        {
            startReported = false;
            audioQuery.startQuery();
            videoQuery.startQuery();
        }
    }

    @Override
    public final void pauseQuery()
    {
        // Pause and resume are passed on without checking the chain's own status; each part checks
        // its own status.
        audioQuery.pauseQuery();
        videoQuery.pauseQuery();
    }

    @Override
    public final void resumeQuery()
    {
        audioQuery.resumeQuery();
        videoQuery.resumeQuery();
    }

    @Override
    protected final void clearResources()
    {
        // stopQuery is called on each part, not clearResources, so each part goes through its own
        // full stop path.
        audioQuery.stopQuery();
        videoQuery.stopQuery();
    }

    private void partReady()
    {
        // Fires exactly at the second report. For example, audio ready gives 1 and camera ready
        // gives 2, so the status becomes IDLE; if the chain has already left NOT_INITIALIZED, the
        // status is left unchanged.
        if (++readyParts == 2 && queryStatus == QueryStatus.NOT_INITIALIZED)
        {
            queryStatus = QueryStatus.IDLE;
        }
    }

    final class PartCallbacks extends VobileSyncQueryActivityCallbacks
    {
        private final ChainedQuery chain = ChainedQuery.this;

        @Override
        public void didStartQuery(VobileSyncQuery query)
        {
            // The first part to start is forwarded and the second part's start is swallowed, so
            // the caller sees a single start.
            if (!startReported)
            {
                startReported = true;
                callbacks.didStartQuery(chain);
            }
        }

        @Override
        public void didInitializeCamera(VobileSyncQuery query)
        {
            // Only this one-argument camera event and the audio event count toward readiness; the
            // overload that carries the Camera does not.
            partReady();
            callbacks.didInitializeCamera(chain);
        }

        @Override
        public void didInitializeCamera(VobileSyncQuery query, Camera camera)
        {
            callbacks.didInitializeCamera(chain, camera);
        }

        @Override
        public SurfaceView cameraPreview(VobileSyncQuery query)
        {
            // Preview and partial-area requests from either part are answered by the caller's
            // callbacks for the chain.
            return callbacks.cameraPreview(chain);
        }

        @Override
        public void didInitializeAudioWithQuery(VobileSyncQuery query)
        {
            partReady();
            callbacks.didInitializeAudioWithQuery(chain);
        }

        @Override
        public void didCaptureImage(VobileSyncQuery query, Bitmap image)
        {
            callbacks.didCaptureImage(chain, image);
        }

        @Override
        public void didUpdateAudioMetering(VobileSyncQuery query, float audioLevel)
        {
            callbacks.didUpdateAudioMetering(chain, audioLevel);
        }

        @Override
        public void clientProgress(VobileSyncQuery query, int percentage)
        {
            callbacks.clientProgress(chain, percentage);
        }

        @Override
        public void serverProgress(VobileSyncQuery query, int percentage)
        {
            callbacks.serverProgress(chain, percentage);
        }

        @Override
        public Rect partialAreaForQuery(VobileSyncQuery query)
        {
            return callbacks.partialAreaForQuery(chain);
        }

        @Override
        public void didSync(VobileSyncQuery query, VobileSyncQuery.VobileSyncQuerySyncAccuracy accuracy, double timecode, JSONObject info)
        {
            callbacks.didSync(chain, accuracy, timecode, info);
        }

        @Override
        public void didReceiveQueryResult(VobileSyncQuery query, JSONObject queryResults)
        {
            callbacks.didReceiveQueryResult(chain, queryResults);
        }

        @Override
        public void didEndQuery(VobileSyncQuery query, long queryDuration)
        {
            // A part's end is not forwarded; either part ending stops the whole chain instead.
            chain.stopQuery();
        }

        @Override
        public void didFailWithError(VobileSyncQuery query, VobileSyncError error)
        {
            callbacks.didFailWithError(chain, error);
        }

        @Override
        public void queryHadNoMatch(VobileSyncQuery query)
        {
            callbacks.queryHadNoMatch(chain);
        }

        @Override
        public void queryDidTimeout(VobileSyncQuery query)
        {
            callbacks.queryDidTimeout(chain);
        }
    }
}
