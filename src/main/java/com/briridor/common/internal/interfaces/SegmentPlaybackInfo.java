package com.briridor.common.internal.interfaces;

/**
 * This class gives all the information needed for display of an IPlayable segment
 * it is intended to be as small as possible to move accross the various inner-process
 * communications between engine and production that might be needed when managing downloads
 *
 */
public class SegmentPlaybackInfo {

	/**
	 * filePath is the only non-final field, so it can still be set after construction. All other
	 * fields are fixed.
	 */
	public String filePath;
	public final int downloadStatus;
	public final double contentLength;
	public final String remotePath;
	public final String mimeType;
	public final String subType;	
	public final boolean isEncryption;
	public final int segmentId;
	public final int containsAds;
	public final int index;
	public final int fastplayType;
	
	/** 
	 * The segment playback info value object is used solely to pass segment metadata across the various
	 * inter-process interfaces as quickly as possible. 
	 * 
	 * @param filePath1 the path of the segment on disk
	 * @param remotePath1 the url from which the segment was fetched
	 * @param id the id of the segment
	 * @param index1 the index of the segment
	 * @param status the downloadStatus of the segment {@link InternalDownloadState}
	 * @param len the completed length of the segment
	 * @param mimetype the associated mimeType of the segment
	 * @param subt the sub type of segment, {@link HLSSegmentSubType} or {@link DASHSegmentSubType}
	 * @param encryption whether the segment is encrypted
	 * @param fastplaytype the fast play type of the segment
	 * @param containsAds whether the segment contains ads
	 */
	public SegmentPlaybackInfo( String filePath1, String remotePath1, int id, int index1, int status, double len, String mimetype, String subt, boolean encryption, int fastplaytype, int containsAds) {
		filePath = filePath1;
		remotePath = remotePath1;
		segmentId = id;
		downloadStatus = status;
		contentLength = len;
		mimeType = mimetype;
		subType = subt;
		isEncryption = encryption;
		fastplayType = fastplaytype;
		this.containsAds = containsAds;
		index = index1;
	}

	@Override
	public boolean equals(Object obj) {
		// filePath, downloadStatus and contentLength take no part in equality, so a segment
		// compares equal before and after it downloads.
		if (obj == null) return false;
		if (this == obj) return true;
		if (getClass() != obj.getClass()) return false;
		SegmentPlaybackInfo other = (SegmentPlaybackInfo) obj;
		// remotePath is dereferenced directly and must be non-null on this instance.
		boolean ret =  (segmentId == other.segmentId && containsAds == other.containsAds && index == other.index &&
				fastplayType == other.fastplayType && isEncryption == other.isEncryption
				&& remotePath.equals(other.remotePath) );
		if (ret) {
			// A null mimeType on this side accepts any mimeType on the other. subType is treated
			// the same way below.
			ret = mimeType == null || mimeType.equals(other.mimeType);
			if (ret) {
				ret = subType == null || subType.equals(other.subType);
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Only fields compared strictly in equals are used; mimeType and subType may match on null.
		int result = segmentId;
		result = 31 * result + containsAds;
		result = 31 * result + index;
		result = 31 * result + fastplayType;
		result = 31 * result + (isEncryption ? 1 : 0);
		result = 31 * result + (remotePath == null ? 0 : remotePath.hashCode());
		return result;
	}
};
