/*
 * Captures audio for a query on its own thread, passes it to an encoder, and reports back through
 * the query's handler. start builds the recorder-to-encoder chain, setRunning turns encoding on or
 * off, and stop tears the chain down. The encoder, recorder and thread fields are shared between
 * these calls and stay null until start gets past its mode check.
 */
package com.seltetec.vobilesyncapi.queries;

import com.seltetec.vobilesyncapi.VobileSyncQuery;
import com.seltetec.vobilesyncapi.utilities.avprocessor.AudioBuffer;
import com.seltetec.vobilesyncapi.utilities.avprocessor.AudioProcessor;
import com.seltetec.vobilesyncapi.utilities.avprocessor.AudioRecorder;

import java.lang.reflect.Modifier;

public final class QueryWorker
{
    private VobileSyncQuery query;
    // audio
    private AudioProcessor encoder;
    private AudioRecorder processor;
    private Thread workerThread;

    public QueryWorker(VobileSyncQuery query) {
        super();
        this.query = query;        
    }

	protected final AudioProcessor getEncoder() {
		return encoder;
	}

	protected final void start(int mode, String fileName,  int songId, int matchedTime) {
        // Buffers arrive on the recorder thread and go straight to the encoder, so the encoder is
        // created before the recorder thread starts.
        final AudioRecorder.BufferListener bufferListener = new AudioRecorder.BufferListener() {
            @Override
            public final void onBuffer(AudioBuffer buffer) {
                encoder.submit(buffer);
            }
        };

        AudioProcessor.LevelListener levelListener = new AudioProcessor.LevelListener() {
            @Override
            public final void onLevel(final float v) {
                // report the updated audio level
                query.handler.sendMessage(query.handler.obtainMessage(22, Float.valueOf(v)));
            }
        };

        // Only modes 1 and 2 set up capture, and mode 1 also passes the song id, matched time and
        // file name. Any other mode returns with no fields set and no message sent.
        if (mode == 2) {
            encoder = new AudioProcessor(levelListener, mode);
        }
        else if (mode == 1) {
            encoder = new AudioProcessor(levelListener, songId, matchedTime, mode, fileName);
        } else {
        	return;
        }

        processor = new AudioRecorder(bufferListener, mode);

        // The recorder runs on its own thread at maximum priority, and stop joins that thread.
        workerThread = new Thread(processor);
        workerThread.setPriority(Thread.MAX_PRIORITY);
        workerThread.start();
        processor.setRecording(true);
        query.queryStatus = VobileSyncQuery.QueryStatus.IDLE;
        // report that audio capture has started
        query.handler.sendEmptyMessage(21);
    }


    /**
     * Needs a prior start with mode 1 or 2, because encoder is used here without a null check.
     */
    final void setRunning(final boolean flag)
    {
        encoder.setEnabled(flag);
    }


    /**
     * The null checks let stop run even when start returned early. Recording is switched off and
     * the encoder stopped before the join, which waits for the recorder's run to return.
     */
    final void stop()
    {
        // shutdown audio processing and encoding.
        if (null != processor) {
            processor.setRecording(false);
        }
        if (null != encoder) {
            encoder.stop();
        }
        if (null != workerThread) {
            try {
                workerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

  public static boolean isPrivate(int accessFlags) {
    return ((accessFlags & Modifier.PRIVATE) != 0);
  }

}
