package com.briridor.virtuososdk.client;

import java.net.URL;

import javax.annotation.Nullable;

/**
 * Stores the file details for a file that is associated with an asset but is not
 * listed as a segment of it.
 */
public class AncillaryFile {

    /**
     * The remote URL from which the file will be fetched.
     */
    public final URL srcUrl;
    /**
     * Description of the file.
     */
    public final String description;
    /**
     * The tags for this file which can be used to filter the list of ancillary files
     * in {@link ISegmentedAsset#getAncillaryFilesForTag(Context, String)}
     */
    public final String[] tags;

    /**
     * The local path to the file, or null if it has not been set.
     */
    public final String localPath;

    /**
     * A URL that is used to play the file, or null if it has not been set.
     */
    public final URL playbackUrl;


    /**
     * Leaves localPath and playbackUrl null, the state for a file that has only a remote source so
     * far.
     */
    public AncillaryFile(URL src, String desc, String[] tags) {
        srcUrl = src;
        description = desc;
        // The array is stored as passed, so this object and the caller share it.
        this.tags = tags;
        localPath = null;
        playbackUrl = null;
    }

    /**
     * All fields are final, so this constructor is the only way to set localPath and playbackUrl.
     */
    public AncillaryFile(URL src, String desc, String[] tags, String local, @Nullable URL playbackUrl) {
        srcUrl = src;
        description = desc;
        this.tags = tags;
        localPath = local;
        this.playbackUrl = playbackUrl;
    }
}
