/*
 * Holds audio bytes, their valid length and the time of the newest data. It serves both as a
 * single recorded fragment and as a fixed-size accumulator that fragments are appended to.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor;

public final class AudioBuffer {
    private int writePos;

    byte[] data;
    int length;
    long timestamp;

    AudioBuffer() {}

    AudioBuffer(int size) {
        this.data = new byte[size];
        this.writePos = 0;
        this.length = 0;
    }

    final boolean hasRoom(int wanted) {
        // append does not check for room itself, so callers test hasRoom before appending.
        return (writePos + wanted ) <= data.length;
    }

    final void append(AudioBuffer fragment) {
        if (data == null) {
            return;
        }

        System.arraycopy(fragment.data, 0, data, writePos, fragment.length);
        writePos += fragment.length;

        length = writePos;
        // The accumulator takes the newest fragment's timestamp, which marks the end of the audio
        // collected so far.
        timestamp = fragment.timestamp;
    }

    /**
     * Only the valid bytes are copied, so the new array is exactly length long and separate from
     * this buffer's array.
     */
    final AudioBuffer copy() {
        AudioBuffer out = new AudioBuffer();
        byte[] outData = new byte[length];
        System.arraycopy(data, 0, outData, 0, length);

        out.data = outData;
        out.length = length;
        out.timestamp = timestamp;
        out.writePos = writePos;

        return out;
    }

    /**
     * The array is kept; old bytes stay in it but lie beyond length.
     */
    final void clear() {
        writePos = 0;
        length = 0;
    }
}
