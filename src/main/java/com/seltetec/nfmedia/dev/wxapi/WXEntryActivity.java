/*
 * Subclass of the shared WXEntryActivity that adds no behaviour.
 */
package com.seltetec.nfmedia.dev.wxapi;

public class WXEntryActivity extends com.seltetec.nfmedia.wxapi.WXEntryActivity{

}
