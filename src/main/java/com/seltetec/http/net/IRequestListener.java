/*
 * Callback for progress updates carrying a value and a segment.
 */
package com.seltetec.http.net;

public interface IRequestListener {
	void onProgressUpdate(int value, int segment);
}
