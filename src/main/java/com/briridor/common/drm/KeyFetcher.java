/*
 * Obtains offline DRM licenses through MediaDrm and an ILicenseManager, using two HandlerThreads:
 * the request thread runs the license manager's network calls for provisioning and key requests,
 * and the response thread hands each result back to MediaDrm and reports it through
 * KeyResponseHandler. A fetch starts either from a segment, whose media is parsed from a local
 * file or its remote path for DRM init data, or from init data directly. createFetchKeyRequest
 * picks the scheme data for this UUID, reuses a key this instance already saved, or builds an
 * offline key request. A NotProvisionedException while opening the session or during a key request
 * starts one provisioning round, after which the pending fetch or key request is retried.
 * SessionProvisioner wraps a minimal instance that only provisions, and close() stops both threads
 * and frees what the instance owns.
 */
package com.briridor.common.drm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.briridor.common.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.common.utility.CommonSettings;
import com.briridor.common.utility.CommonUtil;
import com.briridor.common.utility.DiskUtils;
import com.briridor.common.utility.Logger;
import com.briridor.exoplayer.DrmInitParserWrapper;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;
import com.briridor.virtuososdk.client.ISegment;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.client.drm.ILicenseManager;
import com.briridor.virtuososdk.client.drm.UUIDS;
import com.briridor.virtuososdk.client.drm.UnsupportedDrmException;
import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RequiresApi(api= Build.VERSION_CODES.JELLY_BEAN_MR2)
public class KeyFetcher {

    /**
     * Values passed as keyRequestErrorClass to KeyResponseHandler.onKeyResponse: NO_ERROR
     * accompanies every successful key, classifyErrorType maps exceptions to IO_ISSUE, DENIED,
     * STORAGE or UNCLASSIFIED, onComplete uses STORAGE when a license cannot be persisted, and
     * UNSUPPORTED is reported when the media has no usable init data for this UUID.
     */
    public static final int FAILURE_CLASS_NO_ERROR      = 10;
    public static final int FAILURE_CLASS_IO_ISSUE      = 3;
    public static final int FAILURE_CLASS_DENIED        = 14;
    public static final int FAILURE_CLASS_STORAGE       = 5;
    public static final int FAILURE_CLASS_UNCLASSIFIED  = 1;
    public static final int FAILURE_CLASS_UNSUPPORTED   = 100;


    /**
     * Classes implementing this interface can be set to receive a callback when a key has been
     * retrieved.  The key request error provides additional details when the request fails.  The
     * errors are handled in terms of the class of error.
     */
    public interface KeyResponseHandler {
        /**
         * Called on the response thread for results of network requests, and on the caller's
         * thread when createFetchKeyRequest answers at once. On success the error is null and
         * keySetId holds the offline key set id; cacheId is the Base64 of the request's init data,
         * or null when there was none or the license could not be persisted.
         */
        void onKeyResponse(String cacheId, byte[] keySetId, byte[] sessionId, IEngVirtuosoFileSegment segment, Exception keyRequestError, int keyRequestErrorClass);
        /**
         * Called on the response thread once MediaDrm has accepted a provisioning response.
         */
        void onProvisioned();
    }

    /**
     * Carries one request to the request thread: mAtomData and mMimeType are the init data for
     * getKeyRequest, or both null for a provisioning-only request, and mObject holds the
     * MediaDrm.KeyRequest or ProvisionRequest built on the caller's thread. segment ties the
     * eventual callback back to its file segment.
     */
    public static class RequestObject {
        public RequestObject(byte[] mAtomData, String mime) {
            this.mAtomData = mAtomData;
            this.mMimeType = mime;
        }

        public RequestObject() {
            this(null, null);
        }

        final String mMimeType;
        public final byte[] mAtomData;
        Object mObject;
        IEngVirtuosoFileSegment segment;
    }

    /*
     * Object to pass the request, and the response in a single object
     */
    private class ResponseObject {
        ResponseObject(RequestObject request) {
            mRequest = request;
        }

        /**
         * Pairs the original request with the request thread's outcome: mObject is the response
         * bytes on success or the Exception thrown while executing it, and the response side tells
         * them apart with instanceof.
         */
        final RequestObject mRequest;
        Object mObject;
    }

    private final Context mContext;
    private PostResponseHandler mPostResponseHandler;
    private PostRequestHandler mPostRequestHandler;
    private final HandlerThread mRequestHandlerThread;
    private final HandlerThread mResponseHandlerThread;
    private final UUID mUuid;
    /**
     * Executes provisioning and key requests on the request thread and saves and looks up key set
     * ids by cache id.
     */
    private final ILicenseManager mLicenseManager;
    /**
     * Passed as the optional parameters of each getKeyRequest; null in the provisioning-only
     * instance.
     */
    private final HashMap<String, String> mOptionalKeyRequestParameters;
    private final KeyResponseHandler mKeyResponseHandler;
    /**
     * Fetch held back while the device is provisioned for a session; only one is kept, so a second
     * fetch before provisioning finishes replaces the first.
     */
    private FetchRequestObject mFetchRequestObject;
    /**
     * Set from whether the constructor had to open the session itself; close() closes the session
     * only when this is true.
     */
    private boolean mOwnsSession;
    /**
     * True when openSession failed with NotProvisionedException; mSessionId then stays null until
     * onProvisionResponse opens it.
     */
    private boolean mRequiresProvisionedSession;
    /**
     * Guards postProvisionRequest so only one provisioning round is in flight; a provisioning
     * request posted meanwhile is not queued. Cleared when the provisioning response arrives and
     * by close().
     */
    private boolean mProvisioningInProgress;
    private MediaDrm mMediaDrm;
    private boolean mOwnsMediaDrm;
    private byte[] mSessionId;
    /**
     * Holds each DrmInitParserOutput while its parse runs so it stays reachable; parseComplete
     * removes it.
     */
    private List<DrmInitParserOutput> parsingSegments = new ArrayList<DrmInitParserOutput>();
    /**
     * Cache ids of keys saved during this instance's lifetime, checked by createFetchKeyRequest so
     * the same key is not requested twice.
     */
    private final HashSet<String> fetchedCacheIds;

    /**
     * Message codes shared by both handlers: the request thread forwards each result under the
     * same code, so the response handler routes it to the matching method.
     */
    private static final int MSG_PROVISION = 0;
    private static final int MSG_KEYS = MSG_PROVISION + 1;

    /**
     * Minimal instance for SessionProvisioner, with the scheme's UUID and the license manager that
     * provisioning calls, and no session. mOwnsSession is false, so close() never closes a session.
     */
    private KeyFetcher(Context context, UUID uuid, ILicenseManager licenseManager, MediaDrm mediaDrm, KeyResponseHandler handler) {
        this.mContext = context;
        this.mMediaDrm = mediaDrm;
        this.mLicenseManager = licenseManager;
        this.mUuid = uuid;
        this.mOptionalKeyRequestParameters = null;
        this.mKeyResponseHandler = handler;
        this.mRequiresProvisionedSession = false;
        this.mOwnsSession = false;
        // mOwnsMediaDrm keeps its default of false, so close() does not release the MediaDrm
        // passed in either.
        this.mProvisioningInProgress = false;

        this.fetchedCacheIds = new HashSet<String>();

        // Both threads start here and run until close() quits them; getLooper() blocks until each
        // thread's looper is ready, so the handlers can be built at once.
        mResponseHandlerThread = new HandlerThread("DrmResponseHandler");
        mResponseHandlerThread.start();
        mPostResponseHandler = new PostResponseHandler(mResponseHandlerThread
                .getLooper());

        mRequestHandlerThread = new HandlerThread("DrmRequestHandler");
        mRequestHandlerThread.start();
        mPostRequestHandler = new PostRequestHandler(mRequestHandlerThread
                .getLooper());
    }

    /**
     * Provisions the device for a scheme without opening a session: provision() posts a request
     * whose atom data is null, so onProvisionResponse reports onProvisioned and retries no key
     * fetch. close() stops the wrapped instance's threads while the MediaDrm passed in stays with
     * the caller.
     */
    public static class SessionProvisioner {

        public SessionProvisioner(Context context, UUID uuid, ILicenseManager licenseManager, MediaDrm mediaDrm, KeyResponseHandler handler) {
            this.mKeyFetcher = new KeyFetcher(context, uuid, licenseManager, mediaDrm, handler);
        }

        public void provision() {
            mKeyFetcher.postProvisionRequest(new RequestObject());
        }

        public void close() {
            mKeyFetcher.close();
        }

        private final KeyFetcher mKeyFetcher;

    }

    /*
     * Construct the handler objects for handling the network and response
     * handler.
     */
    public KeyFetcher(Context context, UUID uuid,
                      ILicenseManager licenseManager, KeyResponseHandler handler,
                      HashMap<String, String> optionalKeyRequestParameters) throws UnsupportedDrmException {
        // Delegates with a null MediaDrm and session, so this instance creates and owns both.
        this(context, uuid, licenseManager, handler, optionalKeyRequestParameters, null, null);
    }

    /*
     * Construct the handler objects for handling the network and response
     * handler.
     */
    public KeyFetcher(Context context, UUID uuid, ILicenseManager licenseManager, KeyResponseHandler handler,
                      HashMap<String, String> optionalKeyRequestParameters, MediaDrm mediaDrm, byte[] sessionId) throws UnsupportedDrmException {

        this.mUuid = uuid;
        this.mRequiresProvisionedSession = false;
        try {
            mMediaDrm = mediaDrm;
            // A MediaDrm created here gets the common properties; one supplied by the caller is
            // used as it is.
            if (mMediaDrm == null) {
                mMediaDrm = new MediaDrm(mUuid);
                CommonUtil.addMediaDrmProperties(mMediaDrm);
            }
            mSessionId = sessionId;
            if (mSessionId == null) {
                CommonSettings settings = CommonUtil.getCommonSettings();
                int level = -1;
                if (settings != null) {
                    level = settings.getDrmSecurityLevel();
                }
                // With a configured level other than -1 on API 28 or later, the setting is mapped
                // through checkSecurityLevel and passed to openSession(int), which exists only
                // from API 28; otherwise the default level is used.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
                        && level != -1) {
                    level = checkSecurityLevel(level);
                    mSessionId = mMediaDrm.openSession(level);
                } else {
                    mSessionId = mMediaDrm.openSession();
                }
            }
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(1, e);
        } catch (NotProvisionedException e) {
            // Not fatal: construction completes with a null session, and the first fetch triggers
            // provisioning, after which onProvisionResponse opens the session.
            this.mRequiresProvisionedSession = true;
        } catch (Exception e) {
            // Releases only a MediaDrm created by this constructor, since the caller still owns
            // one it passed in.
            if (mediaDrm == null && mMediaDrm != null) {
                mMediaDrm.release();
            }
            throw new UnsupportedDrmException(2, e);
        }
        // Ownership follows the arguments, not the outcome: with a null sessionId this is true
        // even when openSession failed for lack of provisioning, so a session opened later in
        // onProvisionResponse is also closed by close().
        this.mOwnsSession = sessionId == null;
        this.mOwnsMediaDrm = mediaDrm == null;
        this.mProvisioningInProgress = false;

        this.mLicenseManager = licenseManager;
        this.mOptionalKeyRequestParameters = optionalKeyRequestParameters;
        this.mContext = context;
        this.mKeyResponseHandler = handler;

        this.fetchedCacheIds = new HashSet<String>();

        mResponseHandlerThread = new HandlerThread("DrmResponseHandler");
        mResponseHandlerThread.start();
        mPostResponseHandler = new PostResponseHandler(mResponseHandlerThread
                .getLooper());

        mRequestHandlerThread = new HandlerThread("DrmRequestHandler");
        mRequestHandlerThread.start();
        mPostRequestHandler = new PostRequestHandler(mRequestHandlerThread
                .getLooper());
    }

    public void close() {
        // Pending messages are removed and the handler fields nulled before the threads quit, so a
        // request already executing on the request thread finds no response handler and its result
        // is dropped. The session is closed before the MediaDrm is released, each only when this
        // instance owns it.
        if (mPostResponseHandler != null) {
            mPostResponseHandler.removeCallbacksAndMessages(null);
        }
        if (mPostRequestHandler != null) {
            mPostRequestHandler.removeCallbacksAndMessages(null);
        }
        mPostResponseHandler = null;
        mPostRequestHandler = null;
        mResponseHandlerThread.quit();
        mRequestHandlerThread.quit();
        if (mOwnsSession && mSessionId != null) {
            mMediaDrm.closeSession(mSessionId);
        }
        if (mOwnsMediaDrm) {
            mMediaDrm.release();
        }
        this.mProvisioningInProgress = false;
    }

    /**
     * Null while the device awaits provisioning for a session this instance must open.
     */
    public byte[] currentSessionId() {
        return mSessionId;
    }

    /**
     * Thrown by the request handler for a message without a RequestObject; like any exception
     * there it is passed on as the response.
     */
    private class InvalidRequestException extends Exception {
        InvalidRequestException(String reason) {
            super(reason);
        }
    }

    private final class InvalidTrackException extends RuntimeException {

    }

    /**
     * Receives callbacks from a DrmInitParserWrapper parsing one segment: found init data goes
     * straight into createFetchKeyRequest for that segment, parse errors are reported through
     * onError with no atom data, and completion removes the object from parsingSegments.
     */
    private static class DrmInitParserOutput implements IDrmInitOutput {

        private final KeyFetcher keyFetcher;
        private final IEngVirtuosoFileSegment segment;
        private final ISegment mediaSegment;
        private final DrmInitParserWrapper initParserWrapper;

        public DrmInitParserOutput(KeyFetcher keyFetcher, IEngVirtuosoFileSegment segment) {
            this(keyFetcher, segment, null);
        }

        public DrmInitParserOutput(KeyFetcher keyFetcher, IEngVirtuosoFileSegment segment, ISegment mediaSegment) {
            this.keyFetcher = keyFetcher;
            this.segment = segment;
            this.mediaSegment = mediaSegment;
            this.initParserWrapper = new DrmInitParserWrapper(this, keyFetcher.mContext);
        }

        public boolean startParse() {
            // Parses the downloaded file when a media segment with a file path was given,
            // otherwise the segment's remote path; returns whether the parser accepted it.
            String url = segment.getRemotePath();
            if (this.mediaSegment != null && this.mediaSegment.getFilePath() != null) {
                url = mediaSegment.getFilePath();
            }
            return initParserWrapper.parseFilePath(url);
        }

        @Override
        public void locatedDrmInitData(VirtuosoDrmInitData virtuosoDrmInitData) {
            keyFetcher.createFetchKeyRequest(virtuosoDrmInitData, this.segment);
        }

        @Override
        public void onError(Exception e) {
            // A RequestObject with null atom data makes onError report a null cacheId for this
            // segment.
            RequestObject temp = new RequestObject();
            temp.segment = this.segment;
            keyFetcher.onError(e, temp);
        }

        @Override
        public void parseComplete() {
            keyFetcher.parsingSegments.remove(this);
        }
    }

    /**
     * Saved fetch arguments for replay after provisioning: one constructor sets the segment and
     * asset, the other the init data, and onProvisionResponse picks the entry point by whether
     * fileSegment is null.
     */
    class FetchRequestObject {
        final IEngVirtuosoFileSegment fileSegment;
        final ISegmentedAsset file;
        final VirtuosoDrmInitData drmInitData;

        public FetchRequestObject(IEngVirtuosoFileSegment fileSegment, ISegmentedAsset file) {
            this.fileSegment = fileSegment;
            this.file = file;
            this.drmInitData = null;
        }

        public FetchRequestObject(VirtuosoDrmInitData drmInitData) {
            this.drmInitData = drmInitData;
            this.fileSegment = null;
            this.file = null;
        }

    }

    /*
      Take a segment and an asset and start parsing the segment for drm init data, which
      in turn creates the key requests.  If the media is not available locally the remote
      url is parsed instead.
     */
    public void fetchKeyForSegment(IEngVirtuosoFileSegment fileSegment, ISegmentedAsset file) {
        // Without a session nothing can be requested yet, so the arguments are saved and
        // provisioning is started; onProvisionResponse opens the session and calls this method
        // again.
        if (mRequiresProvisionedSession) {
            mFetchRequestObject = new FetchRequestObject(fileSegment, file);
            RequestObject request = new RequestObject();
            this.postProvisionRequest(request);
            Logger.d("Requires provisioned session");
            return;
        } else {
            //Determine if we have the asset locally complete, if we do we need to parse the actual download, if we don't simply parse the
            //asset remotely.
            boolean parserCreated = false;
            // Only the first segment matching the remote path is checked for a local copy.
            List<ISegment> segments = file.getSegmentsWithRemoteUrl(mContext, fileSegment.getRemotePath());
            if (!segments.isEmpty()) {
                ISegment mediaSegment = segments.get(0);

                // A local file is used when its status is 10 with any data or 2 with more than 500
                // bytes, and the file on disk is non-empty; otherwise, or when its parse cannot
                // start, the remote path is parsed instead.
                if (((mediaSegment.getDownloadStatus() == 10 && mediaSegment.getCurrentSize() > 0)
                        || (mediaSegment.getDownloadStatus() == 2 && mediaSegment.getCurrentSize() > 500))
                        && DiskUtils.getFileSize(mediaSegment.getFilePath()) > 0) {
                    Logger.d("Found local copy of asset, using to parse drm init data");
                    try {
                        DrmInitParserOutput parserOutput = new DrmInitParserOutput(this, fileSegment, mediaSegment);
                        parsingSegments.add(parserOutput); //hold these in a list so they aren't gc'd
                        parserCreated = parserOutput.startParse();
                        // Removed here since parseComplete is what normally removes a parser from
                        // the list.
                        if (!parserCreated) {
                            parsingSegments.remove(parserOutput);
                        }
                    } catch (Exception e) {
                        Logger.w("Failed to parse remote file for drm init data");
                    }
                }
            }
            if (!parserCreated) {
                try {
                    Logger.d("Could not find local copy of asset stream, using remote url for drm init data");
                    DrmInitParserOutput parserOutput = new DrmInitParserOutput(this, fileSegment);
                    parsingSegments.add(parserOutput); //hold these in a list so they aren't gc'd
                    parserCreated = parserOutput.startParse();
                    if (!parserCreated) {
                        parsingSegments.remove(parserOutput);
                    }
                } catch (Exception e) {
                    Logger.w("Failed to parse remote file for drm init data");
                }
            }
            // Failure is only logged; this method itself makes no KeyResponseHandler callback for
            // it.
            if (!parserCreated) {
                Logger.w("Failed to parse the drm protected media and create drm key requests " +
                        "for : " + fileSegment.getRemotePath());
            }
        }

    }


    /**
     * Requests keys for init data already in hand; the resulting callback carries a null segment.
     */
    public void fetchKeysForInitData(VirtuosoDrmInitData drmInitData) {
        if (mRequiresProvisionedSession) {
            mFetchRequestObject = new FetchRequestObject(drmInitData);
            RequestObject request = new RequestObject();
            this.postProvisionRequest(request);
            Logger.d("Requires provisioned session");
            return;
        } else {
            createFetchKeyRequest(drmInitData, null);
        }
    }


    /*
     * Private function onRequestError causes a provisioning request when a
     * NotProvisionedException is caught.
     */
    private void onRequestError(RequestObject request, Exception e) {

        // A NotProvisionedException means this device must be provisioned first.

        if (e instanceof NotProvisionedException) {

            // The same request is passed on, so its atom data survives and onProvisionResponse
            // retries the key fetch after provisioning. If a provisioning round is already
            // running, this request is not queued.
            this.postProvisionRequest(request);

        } else {
            onError(e, request);
        }
    }

    /**
     * Check the classification of the error type and notify the communicator
     * @param e
     * @param requestObject
     */
    void onError(Exception e, RequestObject requestObject) {
        // cacheId is derived from the request's atom data so the caller can match the failure to
        // its key request; it is null for provisioning-only or parse-error requests.
        if(mKeyResponseHandler != null) {
            String cacheId = null;
            if(requestObject.mAtomData != null) {
                cacheId = cacheId(requestObject.mAtomData);
            }
            mKeyResponseHandler.onKeyResponse(cacheId, null, mSessionId, requestObject.segment, e, classifyErrorType(e));
        }
    }

    /**
     * Reads the session's key status after provideKeyResponse; persistence is allowed only when
     * the PersistAllowed entry equals true ignoring case, so a missing or empty entry gives false.
     */
    private boolean canPersist() {
        boolean can_persist = false;
        HashMap<String, String> status = mMediaDrm.queryKeyStatus(mSessionId);
        for(Map.Entry<String, String> entry : status.entrySet()) {
            Logger.d(entry.getKey() + ":" + entry.getValue());
        }
        String key = "PersistAllowed";
        if(status.containsKey(key)) {
            String persistAllowed = status.get("PersistAllowed");
            if(!TextUtils.isEmpty(persistAllowed)) {
                can_persist = persistAllowed.equalsIgnoreCase("true");
            }
        }
        return can_persist;
    }

    /**
     * Base64 without line breaks of the init data, so identical init data always gives the same
     * id; for example the bytes 0x01 0x02 0x03 give AQID. Null input gives null.
     */
    public static String cacheId(byte[] atomData) {
        String cacheId = null;
        if(atomData != null) {
            // We should use the atomData to support multiple pssh data
            cacheId = android.util.Base64.encodeToString(atomData, Base64.NO_WRAP);
        }
        return cacheId;
    }

    /**
     * Save the drm keydata associated with the provided atom data and notify our response handler that the response
     * is complete.
     * @param atomData
     * @param response
     * @param segment
     */
    private void onComplete(byte[] atomData, byte[] response, IEngVirtuosoFileSegment segment) {
        String cacheId = null;
        // When persistence is not allowed the key set id is still passed back, but cacheId stays
        // null, nothing is saved and the error class is STORAGE.
        if(canPersist()) {
            cacheId = cacheId(atomData);
            Logger.d("Atom Data { " + new String(atomData) + ", " + cacheId);
            // Saved under the cache id and recorded in fetchedCacheIds so a later request for the
            // same init data in this instance reuses it.
            mLicenseManager.saveKey(mContext, cacheId, response);
            fetchedCacheIds.add(cacheId);
            if(this.mKeyResponseHandler != null) {
                this.mKeyResponseHandler.onKeyResponse(cacheId, response, mSessionId, segment, null, FAILURE_CLASS_NO_ERROR);
            }
        }
        else {
            Logger.d("License cannot be persisted");
            if(this.mKeyResponseHandler != null) {
                this.mKeyResponseHandler.onKeyResponse(cacheId, response, mSessionId, segment, new NotProvisionedException("Could not persist license provided"), FAILURE_CLASS_STORAGE);
            }
        }
    }

    private void fetch(RequestObject request) {

        // Catches anything else getKeyRequest or posting throws and reports it through onError;
        // NotProvisionedException is handled inside postKeyRequest.
        try {
            this.postKeyRequest(request);
        } catch (Exception e) {
            onError(e, request);
        }
    }

    /*
     * Sends a request for a key or a provisioning request depending on the request object.
     * If MediaDrm getKeyRequest throws a NotProvisionedException then the request will be sent
     * as a provisioning request
     */
    private void postKeyRequest(RequestObject request) {
        try {
            // Builds the offline key request on the calling thread, so MediaDrm is used here while
            // only the license manager's network call runs on the request thread.
            request.mObject = mMediaDrm.getKeyRequest(mSessionId, request.mAtomData, request.mMimeType,
                    MediaDrm.KEY_TYPE_OFFLINE, mOptionalKeyRequestParameters);
            mPostRequestHandler.obtainMessage(MSG_KEYS, request).sendToTarget();
        } catch(NotProvisionedException e) {
            onRequestError(request, e);
        }
    }

    /*
     * Sends a provisioning request to the request handler thread
     */
    private void postProvisionRequest(RequestObject request) {
        if (mProvisioningInProgress) {
            return;
        }
        mProvisioningInProgress = true;
        // The platform provision request is built here and stored in request.mObject for the
        // request thread to execute.
        request.mObject = mMediaDrm.getProvisionRequest();
        mPostRequestHandler.obtainMessage(MSG_PROVISION, request)
                .sendToTarget();
    }


    /**
     * Runs on the DrmRequestHandler thread, passing the prepared platform request to the license
     * manager; whatever comes back, response bytes or any exception, is wrapped with the request
     * in a ResponseObject and forwarded under the same message code.
     */
    @SuppressLint("HandlerLeak")
    private class PostRequestHandler extends Handler {

        PostRequestHandler(Looper backgroundLooper) {
            super(backgroundLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            Object response = null;
            RequestObject call = null;
            try {

                if (msg.obj != null) {
                    call = (RequestObject) msg.obj;
                }
                if (call == null) {
                    throw new InvalidRequestException("request is null.");
                } else {
                    switch (msg.what) {
                        //
                        // In the case of a provision request, the license manager's executeProvisionRequest takes a
                        // MediaDrm.ProvisionRequest object.  This allows the provisioner to correctly format the the request
                        // depending on the drm provider.

                        case MSG_PROVISION:
                            response = mLicenseManager.executeProvisionRequest(mUuid,
                                    (MediaDrm.ProvisionRequest) call.mObject);
                            break;

                        //
                        // In the case of a key request, the license manager's executeKeyRequest takes a MediaDrm.KeyRequest
                        // Object.  This allows the key requester to correctly format the the request depending on the drm provider.

                        case MSG_KEYS:
                            response = mLicenseManager.executeKeyRequest(mUuid,
                                    (MediaDrm.KeyRequest) call.mObject);
                            break;

                        default:
                            // If we reach the default case then this class is being used incorrectly - throw a RuntimeException.
                            throw new RuntimeException();
                    }
                }
            } catch (Exception e) {
                response = e;
            }

            // Create a response object to pass back the request and the response together.
            ResponseObject obj = new ResponseObject(call);
            obj.mObject = response;
            // Read once into a local because close() may null the field from another thread; after
            // close the result is dropped.
            PostResponseHandler responseHandler = mPostResponseHandler;
            if (responseHandler != null) {
                responseHandler.obtainMessage(msg.what, obj)
                        .sendToTarget();
            }
        }
    }

    /**
     * @return the classification of the error as either an IOException or a MediaDrmException
     */
    private int classifyErrorType(Exception e) {
        // IOException is tested first, so its subclasses count as IO_ISSUE;
        // NotProvisionedException is classed as STORAGE, the same class onComplete reports;
        // anything else is UNCLASSIFIED.
        int errorClass = FAILURE_CLASS_UNCLASSIFIED;
        if (e instanceof IOException) {
            errorClass = FAILURE_CLASS_IO_ISSUE;
        }
        else if (e instanceof DeniedByServerException) {
            errorClass = FAILURE_CLASS_DENIED;
        }
        else if (e instanceof NotProvisionedException) {
            errorClass = FAILURE_CLASS_STORAGE;
        }
        return errorClass;
    }

    /**
     * Message processor for received responses, running on the response handler thread.
     *
     */
    @SuppressLint("HandlerLeak")
    private class PostResponseHandler extends Handler {

        PostResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the DrmResponseHandler thread, so MediaDrm response handling and
            // KeyResponseHandler callbacks for network results happen there; unknown codes are
            // ignored.
            switch (msg.what) {
                case MSG_PROVISION:
                    onProvisionResponse((ResponseObject) msg.obj);
                    break;
                case MSG_KEYS:
                    onKeyResponse((ResponseObject) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * Handles the provisioning response from the PostResponseHandler object
     * When a key request returns a NotProvisionedException then a provisioning request is made.
     * If the provisioning request succeeds then this device is provisioned and the original key
     * request can be made.
     */
    private void onProvisionResponse(ResponseObject response) {
        // Cleared first so a failed round does not block later provisioning attempts.
        mProvisioningInProgress = false;
        IEngVirtuosoFileSegment segment = null;
        if(response.mRequest != null) {
            segment = response.mRequest.segment;
        }

        // A failure in the network call is reported with the original request, so a key request's
        // cacheId is kept.
        if (response.mObject instanceof Exception) {
            onError((Exception) response.mObject, response.mRequest);
            return;
        }
        try {
            mMediaDrm.provideProvisionResponse((byte[]) response.mObject);

            // The session could not be opened before provisioning; open it now and resume the
            // pending fetch.
            if(mRequiresProvisionedSession ) {
                // The session is opened before the saved fetch is replayed, because the replay
                // needs mSessionId; the replay runs on this response thread.
                mRequiresProvisionedSession = false;
                CommonSettings settings = CommonUtil.getCommonSettings();
                int level = -1;
                if (settings != null) {
                    level = settings.getDrmSecurityLevel();
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
                        && level != -1) {
                    level = checkSecurityLevel(level);
                    mSessionId = mMediaDrm.openSession(level);
                } else {
                    mSessionId = mMediaDrm.openSession();
                }
                // mFetchRequestObject is read only inside this branch, so leaving it set after
                // replay has no effect once the flag is cleared.
                if(mFetchRequestObject != null) {
                    if(mFetchRequestObject.fileSegment != null) {
                        fetchKeyForSegment(mFetchRequestObject.fileSegment, mFetchRequestObject.file);
                    }
                    else {
                        fetchKeysForInitData(mFetchRequestObject.drmInitData);
                    }
                }
            }

            if(this.mKeyResponseHandler != null) {
                this.mKeyResponseHandler.onProvisioned();
            }

            // If provisioning was triggered by a key request, retry that request
            if (response.mRequest.mAtomData != null) {
                // Provisioning-only requests, from SessionProvisioner or a fetch made without a
                // session, have null atom data and are not retried.
                fetch(response.mRequest);
            }

        } catch (DeniedByServerException e) {
            // Every failure, including one from opening the session or from the replay, is
            // reported through onError with the provisioning request.
            onError(e, response.mRequest);
        } catch (NotProvisionedException e) {
            onError(e, response.mRequest);
        } catch (Exception e) {
            onError(e, response.mRequest);
        }
    }

    /*
     * Handles responses of a key request
     */
    private void onKeyResponse(ResponseObject response) {
        Logger.d("onKeyResponse");
        // Failures from the network call go through onRequestError, so a NotProvisionedException
        // there starts provisioning and later retries this request.
        if (response.mObject instanceof Exception) {
            Logger.e("onKeyResponse : " , (Exception)response.mObject);
            onRequestError(response.mRequest, (Exception) response.mObject);
        } else {
            IEngVirtuosoFileSegment segment = null;
            if(response.mRequest != null) {
                segment = response.mRequest.segment;
            }

            try {
                // provideKeyResponse stores the offline license and returns its key set id, which
                // onComplete saves and reports.
                byte[] key = mMediaDrm.provideKeyResponse(mSessionId, (byte[])response.mObject);
                byte[] atom = response.mRequest == null ? null : response.mRequest.mAtomData;
                onComplete(atom, key, segment);
            } catch (Exception e) {
                // Any failure here, including NotProvisionedException from provideKeyResponse,
                // also goes through onRequestError.
                this.onRequestError(response.mRequest,e);

            }
        }
    }

    /**
     * Picks the scheme data for mUuid, reports UNSUPPORTED when none is usable, reuses a key
     * already saved in this instance, and otherwise builds a RequestObject and sends it through
     * fetch. It runs on whichever thread called it.
     */
    private void createFetchKeyRequest(VirtuosoDrmInitData drmInitData, IEngVirtuosoFileSegment segment) {

        VirtuosoDrmInitData.SchemeInitData datum = null;

        // If we have more than 1 schemeData, we need to choose the one with PSSH box having UUID
        // equal to mUuid. For 1 schemeData, we assume, its correct.
        if (drmInitData.schemeDataCount != 1) {
            // A count of 0 skips the loop and leaves datum null; with several matches the first
            // wins, e.g. entries 0 and 2 matching out of 3 picks entry 0.
            for (int i = 0; i < drmInitData.schemeDataCount; i++) {
                if (drmInitData.get(i).matches(mUuid)) {
                    datum = drmInitData.get(i);
                    break;
                }
            }
        } else {
            datum = drmInitData.get(0);
        }
        if (datum == null) {
            Logger.w("No valid drm data for drm type uuid: " + mUuid.toString());
            if(this.mKeyResponseHandler != null) {
                this.mKeyResponseHandler.onKeyResponse(null, null,null, segment, new IllegalStateException("Media does not support uuid: " + mUuid), FAILURE_CLASS_UNSUPPORTED);
            }
            return;
        }
        String mimeType = datum.mimeType;
        byte[] data = datum.data;
        // Scheme data without a payload is reported as unsupported, like a missing scheme.
        if(data == null) {
            if(this.mKeyResponseHandler != null) {
                this.mKeyResponseHandler.onKeyResponse(null, null,null, segment, new IllegalStateException("Media does not support uuid: " + mUuid), FAILURE_CLASS_UNSUPPORTED);
            }
            return;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the scheme specific data is extracted from the PSSH atom.
            Logger
                    .i("+++Android version<21, Reading pssh header");
            // When the Widevine-specific payload cannot be extracted the parser returns null and
            // the whole atom is sent.
            byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(data, UUIDS.WIDEVINE_UUID);
            if (psshData != null) {
                data = psshData;
            }
        }
        // The cache id comes from the data actually sent, so on older API levels it is the
        // extracted payload's id, the same id onComplete saves under.
        String dataCacheId = cacheId(data);
        // A repeat answers at once with the saved key set id only when a handler is set and the
        // license manager still has the key; otherwise the request is made again.
        if(this.fetchedCacheIds.contains(dataCacheId)) {
            if(this.mKeyResponseHandler != null) {
                byte[] keySetId = mLicenseManager.getKey(mContext, dataCacheId);
                if (keySetId != null) {
                    Logger.d("key already set for cacheid: " + dataCacheId + " in this session not repeating request");
                    this.mKeyResponseHandler.onKeyResponse(dataCacheId, keySetId, mSessionId, segment, null, FAILURE_CLASS_NO_ERROR);
                    return;
                }
            }
        }

        RequestObject obj = new RequestObject(data, mimeType);
        obj.segment = segment;
        this.fetch(obj);
    }

    /**
     * Maps the configured levels 1 to 5 in order onto SW_SECURE_CRYPTO, SW_SECURE_DECODE,
     * HW_SECURE_CRYPTO, HW_SECURE_DECODE and HW_SECURE_ALL; e.g. 3 becomes
     * SECURITY_LEVEL_HW_SECURE_CRYPTO, and any other value becomes SECURITY_LEVEL_UNKNOWN.
     */
    private int checkSecurityLevel(int securityLevel) {
        int level;
        switch (securityLevel){
            case 1: {
                level = MediaDrm.SECURITY_LEVEL_SW_SECURE_CRYPTO;
                break;
            }
            case 2: {
                level = MediaDrm.SECURITY_LEVEL_SW_SECURE_DECODE;
                break;
            }
            case 3: {
                level = MediaDrm.SECURITY_LEVEL_HW_SECURE_CRYPTO;
                break;
            }
            case 4: {
                level = MediaDrm.SECURITY_LEVEL_HW_SECURE_DECODE;
                break;
            }
            case 5: {
                level = MediaDrm.SECURITY_LEVEL_HW_SECURE_ALL;
                break;
            }
            default: {
                level = MediaDrm.SECURITY_LEVEL_UNKNOWN;
                break;
            }
        }
        return level;
    }


}
