/*
 * Empty marker interface: it declares no methods, so implementing it only tags a class, which code
 * can test with instanceof.
 */
package com.seltetec.nfmedia.widget.autolayout;

public interface UseStatusBar {
}
