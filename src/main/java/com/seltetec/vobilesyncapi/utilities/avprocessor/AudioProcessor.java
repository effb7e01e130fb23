/*
 * Takes recorded audio fragments, reports a loudness level for each one and, while enabled, packs
 * them into chunks for a background worker. submit appends each fragment to an accumulator, and
 * when the next fragment would not fit it queues a copy of the accumulator for the worker. Mode 2
 * selects a worker that encodes each chunk to AAC. Mode 1 selects one that keeps a sliding window
 * of chunks and, for each window, generates a DNA file on a new thread and queues its name. take
 * blocks until an output is ready, and reset keeps only the five newest outputs.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor;

import com.seltetec.vobilesyncapi.queries.QueryUtils;
import com.seltetec.vobilesyncapi.utilities.SyncLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public final class AudioProcessor {
    private LevelListener listener;
    private AudioBuffer buffer;
    private boolean enabled = false;
    private int mode;
    private ProcessorWorker worker;

    /**
     * Used only by the DNA worker: a window of at least minChunks chunks produces output, and the
     * window holds at most maxChunks.
     */
    int minChunks, maxChunks;
    /**
     * Path prefix for the PCM and DNA files the DNA worker names.
     */
    String outputPrefix;

    public AudioProcessor(LevelListener listener, int mode) {
        this.mode = mode;
        // This form uses 64000-byte chunks, and the other constructor uses 16000-byte chunks.
        startWorker(listener, 64000);
    }

    public AudioProcessor(LevelListener listener, int minChunks, int maxChunks, int mode, String outputPrefix) {
        this.minChunks = minChunks;
        this.maxChunks = maxChunks;
        this.mode = mode;
        this.outputPrefix = outputPrefix;

        // At 8000 Hz, 16-bit mono, the format AudioRecorder uses for type 1, 16000 bytes is one
        // second of audio.
        startWorker(listener, 16000);
    }

    private void startWorker(LevelListener listener, int bufferSize) {
        this.listener = listener;

        this.buffer = new AudioBuffer(bufferSize);

        if (mode == 2) {
            this.worker = new AacWorker();
        } else if (mode == 1) {
            this.worker = new DnaWorker();
        }

        // The worker runs at minimum priority, and it keeps its thread so that stop can interrupt
        // a blocked take.
        Thread t = new Thread(worker);
        worker.thread = t;
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public final void reset() {
        worker.trimOutput();
    }

    /**
     * Blocks until the worker has an output: AAC bytes in mode 2, or a DNA file name in mode 1. It
     * returns null if the waiting thread is interrupted.
     */
    public final Object take() {
        return worker.takeOutput();
    }

    public interface LevelListener {
        public void onLevel(float level);
    }

    public final void submit(AudioBuffer tmpBuffer) {
        byte[] data = tmpBuffer.data;
        float level = 0;
        // The level is the mean absolute byte value divided by 100; bytes are signed, so each adds
        // 0 to 128. For example, bytes -50, 50, 0 and 100 give 200 / 4 / 100 = 0.5.
        for (int i = 0; i < tmpBuffer.length; i++) {
            level += Math.abs((float) data[i]);
        }

        // A silent or empty fragment reports nothing, which also avoids dividing by zero.
        if (level > 0.0 && tmpBuffer.length > 0) {
            listener.onLevel(((level/tmpBuffer.length)/100));
        }

        // Levels are reported even while disabled; only buffering depends on enabled.
        if (!enabled) {
            return;
        }

        // When a fragment would overflow the accumulator, a copy of what it holds is queued and
        // the fragment starts the next chunk. Chunks therefore never exceed the buffer size, but
        // their lengths vary with fragment sizes.
        if (buffer.hasRoom(tmpBuffer.length)) {
            buffer.append(tmpBuffer);
        } else {
            worker.enqueue(buffer.copy());
            buffer.clear();
            buffer.append(tmpBuffer);
        }
    }

    public final void setEnabled(boolean state) {
        this.enabled = state;
    }

    public final void stop() {
        if (worker != null) {
            worker.stop();
        }
    }

    class ProcessorWorker implements Runnable {
        protected LinkedBlockingQueue<AudioBuffer> inputQueue;
        protected LinkedBlockingQueue<Object> outputQueue;
        protected volatile boolean running;
        protected volatile Thread thread;

        public ProcessorWorker() {
            this.inputQueue = new LinkedBlockingQueue<AudioBuffer>();
            this.outputQueue = new LinkedBlockingQueue<Object>();
            this.running = true;
        }

        @Override
        public void run() { }

        final void enqueue(AudioBuffer task) {
            inputQueue.add(task);
        }

        final void stop() {
            running = false;
            if (thread != null) {
                thread.interrupt();
            }
        }

        final void trimOutput() {
            // Keeps the five newest outputs by taking from the head. The size is read once, so
            // outputs added during trimming are not counted.
            int excess = outputQueue.size() - 5;
            if (excess > 0) {
                for (int i=0; i < excess; i++) {
                    try {
                        outputQueue.take();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        final Object takeOutput() {
            Object data = null;
            try {
                data = outputQueue.take();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            return data;
        }
    }

    final class AacWorker extends ProcessorWorker {
		@Override
		public final void run() {
			// Encodes each queued chunk as 44100 Hz single-channel AAC. An interrupt from stop
			// ends the blocking take, and the loop then exits because running is already false.
			while (this.running) {
				try {
					AudioBuffer task = this.inputQueue.take();

                    byte[] aacData = Faac.encode(task.data, 44100, 1);
                    this.outputQueue.add(aacData);
				} catch (InterruptedException ex) {
                    ex.printStackTrace();
				} catch (Exception ex) {
                    ex.printStackTrace();
                }
			}
		}
	}

    final class DnaWorker extends ProcessorWorker {
        /**
         * Total valid bytes in the window, used to size the combined PCM array.
         */
        private int pendingBytes;
        private ArrayList<byte[]> window = new ArrayList<byte[]>();

        @Override
        public final void run() {
            pendingBytes = 0;

            while (this.running) {
                try {
                    final AudioBuffer task = this.inputQueue.take();

                    // When the window already holds maxChunks chunks, the oldest is dropped before
                    // the new one is added; with maxChunks 5, the sixth chunk evicts the first.
                    if (window.size() > maxChunks - 1) {
                        int pop = window.get(0).length;
                        window.remove(0);
                        pendingBytes -= pop;
                    }

                    // Queued chunks come from AudioBuffer.copy, so the array length equals
                    // task.length and matches what the eviction subtracts.
                    window.add(task.data);
                    pendingBytes += task.length;

                    // Once minChunks is reached, every new chunk yields an output, so a full
                    // window shares all but one chunk with the previous one.
                    if (window.size() >= minChunks) {
                        final long timestamp = task.timestamp;
                        final String timestampText = String.valueOf(timestamp);
                        final byte[] pcm = new byte[pendingBytes];

                        int i = 0;
                        for (byte[] chunk : window) {
                            System.arraycopy(chunk, 0, pcm, i, chunk.length);
                            i += chunk.length;
                        }

                        final DnaWorker worker = this;

                        // Each window is processed on its own thread so native generation does not
                        // hold up the queue, which means outputs can arrive out of order.
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                if (worker.running) {
                                    // The name is the prefix, the duration in seconds at 16000
                                    // bytes per second, and the newest chunk's timestamp; 48000
                                    // bytes at timestamp 12345 give prefix3.000_12345.pcm.
                                    String pcmFileName = outputPrefix
                                            + String.format("%.3f", (float) (pcm.length / 16000.0f))
                                            + "_" + timestampText + ".pcm";

                                    // replace swaps every occurrence of pcm in the name, including
                                    // any in the prefix, which gives the DNA path.
                                    String dnaFileName = pcmFileName.replace("pcm", "dna");

                                    int status = Adna.dnagen(pcm, (dnaFileName + ".tmp"), dnaFileName, pcmFileName);

                                    // Only a zero status queues the DNA file name; the PCM path is
                                    // archived and deleted either way.
                                    if(status==0){
                                        long endTime = System.currentTimeMillis();
                                        new StringBuilder("dnagen ").append(endTime - timestamp);
                                        worker.outputQueue.add(dnaFileName);
                                    }

                                    SyncLogger.archive(pcmFileName);

                                    try {
                                        QueryUtils.deleteRecursively(new File(pcmFileName));
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    }
                } catch (InterruptedException ex) {
                    // An interrupt from stop lands here, and the loop ends because running is then
                    // false.
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
