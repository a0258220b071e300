/*
 * Holds three fixed DRM scheme UUID constants, named by field, for comparing or passing scheme
 * identifiers.
 */
package com.briridor.virtuososdk.client.drm;

import java.util.UUID;

public final class UUIDS {
    public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);
    public static final UUID CLEARKEY_UUID = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);

    /**
     * The private constructor prevents creating instances of this constants-only class.
     */
    private UUIDS() {}
}
