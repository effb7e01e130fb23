/*
 * Captures 16-bit mono microphone audio on the thread that runs it and passes each read to a
 * listener as an AudioBuffer. run first waits on mutex until setRecording(true), then reads until
 * setRecording(false), then stops and releases the recorder and returns. To record again, run must
 * be started again. Type 1 records at 8000 Hz and any other type at 44100 Hz.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public final class AudioRecorder implements Runnable {
    private int sampleRate;
    private int channelConfig;
    private BufferListener listener;

    private final Object mutex = new Object();
    private volatile boolean isRecording;

    public AudioRecorder(BufferListener listener, int type) {
        this.sampleRate = (type == 1 ? 8000 : 44100);
        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        this.listener = listener;
    }

    @Override
    public final void run() {
        synchronized (mutex) {
            // The loop guards against spurious wakeups; an interrupt during the wait throws out of
            // run before any recording starts.
            while (!isRecording) {
                try {
                    mutex.wait();
                } catch (InterruptedException ex) {
                    throw new IllegalStateException("Wait() interrupted!", ex);
                }
            }
        }
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        int channel = this.channelConfig;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, channel, audioEncoding);

        if (this.sampleRate != 8000) {
            // At 44100 Hz the read size is eight times the platform minimum; at 8000 Hz it is the
            // minimum itself.
            minBufferSize <<= 3;
        }

        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, channelConfig, audioEncoding, minBufferSize);

        int size;
        // One array is reused for every read, so every AudioBuffer passed on points to the same
        // bytes; the listener must use or copy them before onBuffer returns.
        byte[] audioData = new byte[minBufferSize];

        try {
            audioRecord.startRecording();

            while (isRecording) {
                size = audioRecord.read(audioData, 0, audioData.length);

                // Any negative read result ends recording through the catch below, and finally
                // still stops and releases the recorder.
                if (size == AudioRecord.ERROR_INVALID_OPERATION) {
                    throw new IllegalStateException("read() returned AudioRecord.ERROR_INVALID_OPERATION");
                } else if (size == AudioRecord.ERROR_BAD_VALUE) {
                    throw new IllegalStateException("read() returned AudioRecord.ERROR_BAD_VALUE");
                } else if (size < 0) {
                    throw new IllegalStateException("read() returned error code " + size);
                }

                AudioBuffer tmpBuffer = new AudioBuffer();
                tmpBuffer.data = audioData;
                tmpBuffer.length = size;
                tmpBuffer.timestamp = System.currentTimeMillis();

                this.listener.onBuffer(tmpBuffer);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // stop throws IllegalStateException when the recorder never started, and release
                // still runs after it.
                audioRecord.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            audioRecord.release();
        }
    }

    public final void setRecording(boolean isRecording) {
        synchronized(mutex) {
            this.isRecording = isRecording;
            if (this.isRecording) {
                // Only turning recording on needs a wakeup; the read loop sees a change to off
                // through the volatile flag once the current read returns.
                mutex.notify();
            }
        }
    }

    public interface BufferListener {
        public void onBuffer(AudioBuffer buffer);
    }
}
