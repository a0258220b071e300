package com.briridor.exoplayer;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briridor.common.drm.IDrmInitOutput;
import com.briridor.common.drm.IDrmInitParser;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceUtil;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is a wrapper for pulling out of the drm init data from media streams. It
 * selectively parses the files specified by Uri to extract the initData specified
 * within the file itself. It implements the ExoPlayer ExtractorOutput so that it gets
 * a type of callbacks it would expect for audio and video tracks (including text) but
 * just notifies the callbacks of the drm data it looks for
 *
 */
public class DrmInitParserWrapper implements IDrmInitParser, ExtractorOutput, TrackOutput {

	IDrmInitOutput initOutputObserver;
	final ExtractorsFactory extractorsFactory;
	private Context context;
	private DataSpec dataSpec;
	private long length;
	private final PositionHolder positionHolder;
	@Nullable
	private Extractor extractor;
	/**
	 * Volatile because cancelLoad can be called from another thread. The sampleData callbacks also
	 * set it to stop the read loop.
	 */
	private volatile boolean loadCanceled = false;
	
	public DrmInitParserWrapper(@NonNull IDrmInitOutput drmInitOutputObserver, @NonNull Context context)
	{
		this.context = context;
		initOutputObserver = drmInitOutputObserver;
		extractorsFactory  = new DefaultExtractorsFactory();
		positionHolder = new PositionHolder();
	}


	@Override
	public boolean parseFilePath(String filepath) {
		boolean ret = true;
		Uri uri = Uri.parse(filepath);

		int result = Extractor.RESULT_CONTINUE;
		boolean seekRequested = false;
		ExtractorInput input = null;
		// A new data source is opened for each call. It is always closed in the finally block.
		DataSource dataSource = new DefaultDataSource(context, false);
		try {
			// Resumes from the position saved by the previous call. The first call starts at 0.
			long position = positionHolder.position;
			dataSpec = buildDataSpec(position, uri);
			length = dataSource.open(dataSpec);
			// open returns the bytes remaining from position. Adding position gives the absolute
			// end. For example, position 1000 with 5000 remaining gives 6000. An unset length
			// stays unset.
			if (length != C.LENGTH_UNSET) {
			  length += position;
			}
			input = new DefaultExtractorInput(dataSource, position, length);
			initExtractor(dataSource, uri, dataSource.getResponseHeaders(), position, length, input);
			// Ends when the extractor stops continuing or when the first sample cancels the load.
			// By then the formats seen so far have been reported.
			while (result == Extractor.RESULT_CONTINUE && !loadCanceled) {
				result = extractor.read(input, positionHolder);
			}
		} catch (IOException ioe)
		{
			// Failures go to the observer and make the call return false. They are not rethrown.
			onError(ioe);
			ret = false;
		} catch (Exception e1) {
			onError(e1);
			ret = false;
		} finally {
			if (result == Extractor.RESULT_SEEK) {
			  result = Extractor.RESULT_CONTINUE;
			  // The extractor has stored the requested position in positionHolder.
			  seekRequested = true;
			} else if (input != null) {
			  // Saves the read position so a later call on the same instance continues from here.
			  positionHolder.position = input.getPosition();
			}
			DataSourceUtil.closeQuietly(dataSource);
		}
		if (seekRequested && !loadCanceled) {
			// Reopens the source at the requested position and continues parsing.
			return parseFilePath(filepath);
		}
		return ret;
	}


	public void cancelLoad() {
		loadCanceled = true;
	}
	
	private void onError(Exception error)
	{
		initOutputObserver.onError(error);
	}
	
	
	private void initExtractor(DataReader input, Uri uri, Map<String, List<String>> responseHeaders, long position, long length, ExtractorInput extractorInput) throws Exception {
		// The extractor is chosen once per instance and reused by later calls.
		if (extractor != null) {
			return;
		}
		Extractor[] extractors = extractorsFactory.createExtractors(uri, responseHeaders);
		// A single candidate is used without sniffing.
		if (extractors.length == 1) {
			extractor = extractors[0];
		} else {
			for (Extractor extractor : extractors) {
				try {
					if (extractor.sniff(extractorInput)) {
						this.extractor = extractor;
						break;
					}
				} catch (EOFException e) {
					// not enough data for this extractor, try the next one
				} finally {
					// A failed sniff must not have advanced the read position. Resetting the peek
					// position lets the next extractor sniff from the same start.
					Assertions.checkState(
							this.extractor != null || extractorInput.getPosition() == position);
					extractorInput.resetPeekPosition();
				}
			}
			if (extractor == null) {
				// Caught in parseFilePath and reported through onError.
				throw new Exception("None of the available extractors ("
						+ Util.getCommaDelimitedSimpleClassNames(extractors) + ") could read the stream." + uri);
			}
		}
		// Registers this object as the output, so all tracks and formats come back to this class.
		extractor.init(this);
	}
	
	private DataSpec buildDataSpec(long position, Uri uri) {
	  return new DataSpec.Builder()
	          .setUri(uri)
	          .setPosition(position)
	          .setKey(null)
	          // don't cache if length unknown, allow cache fragmentation
	          .setFlags(6)
	          .build();
	}		

	@Override
	public void format(Format format) {
		// Only formats carrying DRM init data reach the observer. This can happen once per track,
		// so the observer may get several calls.
		if (format.drmInitData != null) {
			
			ArrayList<VirtuosoDrmInitData.SchemeInitData> schemeDatas = new ArrayList<>();
			for (int i=0; i<format.drmInitData.schemeDataCount; ++i) {
				DrmInitData.SchemeData data = format.drmInitData.get(i);
				// Each scheme entry is copied with its uuid, mime type and data into the SDK's own
				// type.
				VirtuosoDrmInitData.SchemeInitData schemeData = new VirtuosoDrmInitData.SchemeInitData(data.uuid, data.mimeType, data.data);
				schemeDatas.add(schemeData);
			}
			
			VirtuosoDrmInitData drmInitData = new VirtuosoDrmInitData(schemeDatas);
			initOutputObserver.locatedDrmInitData(drmInitData);
		}
		
	}


	@Override
	public int sampleData(DataReader input, int length, boolean allowEndOfInput) throws IOException {
		// Delegates with sample data part 0.
		return sampleData(input, length, allowEndOfInput, 0);
	}

	@Override
	public void sampleData(ParsableByteArray data, int length) {
		sampleData(data, length, 0);
	}

	@Override
	public int sampleData(DataReader input, int length, boolean allowEndOfInput,
			int sampleDataPart)  throws IOException {
		
		// we don't need any of the actual data for anything but parsing so cancel and we
		// will cycle out of the parse loop
		cancelLoad();
		// read the data into a throwaway buffer.
		byte[] newData = new byte[length];

		// Bytes are read into a throwaway buffer only to satisfy the extractor. The count read is
		// returned.
		int bytesAppended = input.read(newData, 0, length);
		// End of input is returned only when the caller allows it. Otherwise it is raised as
		// EOFException.
		if (bytesAppended == C.RESULT_END_OF_INPUT) {
			if (allowEndOfInput) {
				return C.RESULT_END_OF_INPUT;
			} else {
				throw new EOFException();
			}
		}
		return bytesAppended;
	
	}


	@Override
	public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
		// we don't need any of the actual data for anything but parsing so cancel and we
		// will cycle out of the parse loop
		cancelLoad();
		
		// skip the sample data
		data.skipBytes(length);
	}


	/**
	 * Sample timing and encryption data are ignored. Only formats matter here.
	 */
	@Override
	public void sampleMetadata(long timeUs, int flags, int size, int offset,
			@Nullable CryptoData encryptionData) {
	}


	@Override
	public TrackOutput track(int id, int type) {
		// Every track shares this output, so formats from audio, video and text tracks all arrive
		// in format().
		return this;
	}


	@Override
	public void endTracks() {
		// Signals completion once the extractor has declared all its tracks. It does not wait for
		// sample data.
		initOutputObserver.parseComplete();
		
	}


	@Override
	public void seekMap(SeekMap seekMap) {
	}

}
