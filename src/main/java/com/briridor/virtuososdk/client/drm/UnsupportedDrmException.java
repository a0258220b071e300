package com.briridor.virtuososdk.client.drm;

/**
 * DRM could not be set up. Reason 1: the scheme is not supported; 2: instantiation failed.
 */
public class UnsupportedDrmException extends Exception {
    public final int reason;

    public UnsupportedDrmException(int reason, Exception cause) {
        super(cause);
        this.reason = reason;
    }
}
