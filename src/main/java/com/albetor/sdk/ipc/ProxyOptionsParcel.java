/*
 * Carries proxy options between processes as an Android Parcelable. One constructor copies a
 * ProxyOptions together with the port, a reuse flag and a timestamp. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * exactly that order. Booleans travel as single bytes, and two objects are not sent themselves:
 * only whether credentials exist, and the URL string of authConfig.
 */
package com.albetor.sdk.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.albetor.sdk.config.AuthConfig;
import com.albetor.sdk.proxy.ProxyOptions;

public final class ProxyOptionsParcel implements Parcelable
{
    /**
     * The Parcelable framework looks up this factory to rebuild instances. createFromParcel calls
     * the Parcel constructor, and newArray returns a typed array of the requested length.
     */
    public static final Parcelable.Creator<ProxyOptionsParcel> CREATOR;
    public final boolean autoStart;
    public final boolean bypassLocal;
    public final boolean compressed;
    public final boolean debug;
    public final boolean encrypted;
    private boolean enabled;
    public final boolean hasCredentials;
    public final String host;
    public final int mode;
    public final int port;
    private boolean persistent;
    public final boolean reuse;
    public final String routeTag;
    private boolean secure;
    public final String serverName;
    /**
     * Unlike the other public fields this one is not final, so whatever value it holds when
     * writeToParcel runs is the value the reader receives.
     */
    public long timestamp;
    public final String appKey;
    public final String sessionId;
    public final boolean verifyServerCert;
    public final boolean customCertCheck;
    public final boolean priorAuth;
    public final boolean asyncStart;
    public final boolean disableReport;
    public final boolean verboseDiagnosis;
    public final int debugLogBackup;
    public final AuthConfig authConfig;
    
    static {
        CREATOR = new Parcelable.Creator() {
            private ProxyOptionsParcel[] createArray(final int n) {
                return new ProxyOptionsParcel[n];
            }
            
            private ProxyOptionsParcel newInstance(final Parcel parcel) {
                return new ProxyOptionsParcel(parcel);
            }
            
            public Object[] newArray(final int n) {
                return (Object[])this.createArray(n);
            }
            
            public Object createFromParcel(final Parcel parcel) {
                return this.newInstance(parcel);
            }
        };
    }
    
    public ProxyOptionsParcel(final int port, final ProxyOptions proxyOptions, final boolean reuse, final long timestamp) {
        this.port = port;
        this.enabled = proxyOptions.enabled;
        this.secure = proxyOptions.secure;
        this.autoStart = proxyOptions.autoStart;
        this.persistent = proxyOptions.persistent;
        this.host = proxyOptions.host;
        this.bypassLocal = proxyOptions.bypassLocal;
        // Only the presence of credentials is kept, so the receiving side never gets the
        // credentials object itself.
        this.hasCredentials = (proxyOptions.credentials != null);
        this.serverName = proxyOptions.serverName;
        this.mode = proxyOptions.mode;
        this.routeTag = proxyOptions.routeTag;
        this.timestamp = timestamp;
        this.reuse = reuse;
        this.compressed = proxyOptions.compressed;
        this.encrypted = proxyOptions.encrypted;
        this.debug = proxyOptions.debug;
        this.appKey = proxyOptions.appKey;
        this.sessionId = proxyOptions.sessionId;
        this.verifyServerCert = proxyOptions.verifyServerCert;
        this.customCertCheck = proxyOptions.customCertCheck;
        this.priorAuth = proxyOptions.priorAuth;
        this.asyncStart = proxyOptions.asyncStart;
        this.disableReport = proxyOptions.disableReport;
        this.verboseDiagnosis = proxyOptions.verboseDiagnosis;
        this.debugLogBackup = proxyOptions.debugLogBackup;
        // The reference is held as given; writeToParcel reduces it to its URL.
        this.authConfig = proxyOptions.authConfig;
    }
    
    public ProxyOptionsParcel(final Parcel parcel) {
        final boolean b = true;
        // Reads must match writeToParcel field by field, including persistent before autoStart. If
        // one read is moved, every later value comes from the wrong slot, for example port would
        // be read from a boolean byte.
        this.enabled = (parcel.readByte() != 0);
        this.secure = (parcel.readByte() != 0);
        this.persistent = (parcel.readByte() != 0);
        this.autoStart = (parcel.readByte() != 0);
        this.host = parcel.readString();
        this.bypassLocal = (parcel.readByte() != 0);
        this.hasCredentials = (parcel.readByte() != 0);
        this.port = parcel.readInt();
        this.serverName = parcel.readString();
        this.mode = parcel.readInt();
        this.routeTag = parcel.readString();
        this.timestamp = parcel.readLong();
        this.reuse = (parcel.readByte() != 0);
        this.compressed = (parcel.readByte() != 0);
        this.encrypted = (parcel.readByte() != 0);
        this.debug = (parcel.readByte() != 0 && b);
        this.appKey = parcel.readString();
        this.sessionId = parcel.readString();
        this.verifyServerCert = (parcel.readByte() != 0);
        this.customCertCheck = (parcel.readByte() != 0);
        this.priorAuth = (parcel.readByte() != 0);
        this.asyncStart = (parcel.readByte() != 0);
        this.disableReport = (parcel.readByte() != 0);
        this.verboseDiagnosis = (parcel.readByte() != 0);
        this.debugLogBackup = parcel.readInt();
        // A new AuthConfig is built from the received string every time, even when the sender had
        // no authConfig and wrote null.
        this.authConfig = new AuthConfig(parcel.readString());
    }
    
    /**
     * Zero declares that the contents include no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }
    
    public void writeToParcel(final Parcel parcel, final int n) {
        // Each boolean is written as one byte, 1 or 0; the reader treats any non-zero byte as
        // true.
        parcel.writeByte((byte)(this.enabled ? 1 : 0));
        parcel.writeByte((byte)(this.secure ? 1 : 0));
        parcel.writeByte((byte)(this.persistent ? 1 : 0));
        parcel.writeByte((byte)(this.autoStart ? 1 : 0));
        parcel.writeString(this.host);
        parcel.writeByte((byte)(this.bypassLocal ? 1 : 0));
        parcel.writeByte((byte)(this.hasCredentials ? 1 : 0));
        parcel.writeInt(this.port);
        parcel.writeString(this.serverName);
        parcel.writeInt(this.mode);
        parcel.writeString(this.routeTag);
        parcel.writeLong(this.timestamp);
        parcel.writeByte((byte)(this.reuse ? 1 : 0));
        parcel.writeByte((byte)(this.compressed ? 1 : 0));
        parcel.writeByte((byte)(this.encrypted ? 1 : 0));
        parcel.writeByte((byte)(this.debug ? 1 : 0));
        parcel.writeString(this.appKey);
        parcel.writeString(this.sessionId);
        parcel.writeByte((byte)(this.verifyServerCert ? 1 : 0));
        parcel.writeByte((byte)(this.customCertCheck ? 1 : 0));
        parcel.writeByte((byte)(this.priorAuth ? 1 : 0));
        parcel.writeByte((byte)(this.asyncStart ? 1 : 0));
        parcel.writeByte((byte)(this.disableReport ? 1 : 0));
        parcel.writeByte((byte)(this.verboseDiagnosis ? 1 : 0));
        parcel.writeInt(this.debugLogBackup);
        // A missing authConfig is written as a null string.
        parcel.writeString(this.authConfig != null ? this.authConfig.getUrl() : null);
    }
}
