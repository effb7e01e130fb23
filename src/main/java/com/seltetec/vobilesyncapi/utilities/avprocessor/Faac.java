/*
 * Declares the native AAC encoder from the vobilesync library, which is loaded on first use.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor;

class Faac {
    static {
        System.loadLibrary("vobilesync");
    }

    static native byte[] encode(byte[] data, int rate, int channels);
}
