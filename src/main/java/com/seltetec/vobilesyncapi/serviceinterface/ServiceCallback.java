package com.seltetec.vobilesyncapi.serviceinterface;

import com.seltetec.vobilesyncapi.VobileSyncError;

/**
 * Exactly one of key and error is non-null when the service and session callbacks call complete.
 */
interface ServiceCallback {
    /**
     * a callback function for service establishment.
     * @param key       the key from the service.
     * @param error     if any, it is an error.
     */
    void complete(String key, VobileSyncError error);
}
