// Stand-in for org.msgpack.type.z, an obfuscated sync-result holder from the vendor's repackaged msgpack jar
// (not part of org.msgpack:msgpack). Only the members LocalAudioQuery calls.
package org.msgpack.type;

import com.seltetec.vobilesyncapi.VobileSyncQuery;

public class z {
    private VobileSyncQuery.VobileSyncQuerySyncAccuracy accuracy;
    private double drift;
    private double syncTime;

    public void a(VobileSyncQuery.VobileSyncQuerySyncAccuracy accuracy) {
        this.accuracy = accuracy;
    }

    public void b(double drift) {
        this.drift = drift;
    }

    public void c(double syncTime) {
        this.syncTime = syncTime;
    }

    public VobileSyncQuery.VobileSyncQuerySyncAccuracy e() {
        return accuracy;
    }

    public double f() {
        return drift;
    }

    public double g() {
        return syncTime;
    }
}
