package com.briridor.common.drm;

/**
 * Reads a media file or URL and reports the DRM init data it holds to an {@link IDrmInitOutput}.
 */
public interface IDrmInitParser {
    boolean parseFilePath(String filepath);
}
