package com.briridor.exoplayer;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Locale;

public class MimeTypesWrapper {
	
	/**
	 * Checks if a given MIME type is of type text. We also check for specific subtypes that we support for our subtitle use case
	 * @param mimeType need to be read and verified
	 * @param mimeTypes collects the mime type patterns that were checked, may be null
	 * @return true if the object is of type text, false otherwise
	 */
	public static boolean isText(String mimeType, @Nullable ArrayList<String> mimeTypes) {
		// On failure, the patterns that were tried are recorded in the caller's list. Application
		// types also list the ttml and mp4 patterns.
		boolean ret = isText(mimeType);
		if (!ret && mimeTypes != null) {
			mimeTypes.add("text/*");
			if (mimeType != null && mimeType.startsWith("application/")) {
				mimeTypes.add("application/ttml*");
				mimeTypes.add("application/mp4*");
			}
			
		}
		return ret;
	}
	
	public static boolean isText(@Nullable String mimeType) {
		if (mimeType == null) {
			return false;
		}
		// Locale.US keeps lowercasing independent of the device locale.
		String mimeTypeTest = mimeType.toLowerCase(Locale.US);
		// application/mp4 also counts as text so that subtitles in an MP4 container pass.
		return MimeTypes.isText(mimeTypeTest) || MimeTypes.APPLICATION_MP4.equals(mimeTypeTest);
	}

}
