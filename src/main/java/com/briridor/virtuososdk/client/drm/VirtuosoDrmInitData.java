package com.briridor.virtuososdk.client.drm;

import java.util.List;
import java.util.UUID;

/**
 * DRM init data found in media: one entry per scheme.
 */
public class VirtuosoDrmInitData {

    private final SchemeInitData[] schemeDatas;
    public final int schemeDataCount;

    public VirtuosoDrmInitData(List<SchemeInitData> schemeDatas) {
        this.schemeDatas = schemeDatas.toArray(new SchemeInitData[0]);
        this.schemeDataCount = this.schemeDatas.length;
    }

    public SchemeInitData get(int index) {
        return schemeDatas[index];
    }

    /** Init data for one scheme: its UUID, mime type and data (a PSSH box for MP4). */
    public static class SchemeInitData {
        public final UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeInitData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }

        public boolean matches(UUID schemeUuid) {
            return uuid.equals(schemeUuid);
        }
    }
}
