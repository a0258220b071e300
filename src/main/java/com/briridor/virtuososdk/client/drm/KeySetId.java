package com.briridor.virtuososdk.client.drm;

/**
 * Holds the key set id of an offline license.
 */
public class KeySetId {
    public final byte[] id;

    public KeySetId(byte[] id) {
        this.id = id;
    }
}
