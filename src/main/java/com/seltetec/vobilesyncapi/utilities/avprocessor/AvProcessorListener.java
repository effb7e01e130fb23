/*
 * Receives onReady from AvProcessor.restartPreview after every preview setup attempt.
 */
package com.seltetec.vobilesyncapi.utilities.avprocessor;

public interface AvProcessorListener {
    void onReady();
}
