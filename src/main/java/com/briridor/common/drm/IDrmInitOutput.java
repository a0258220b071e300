package com.briridor.common.drm;

import com.briridor.virtuososdk.client.drm.VirtuosoDrmInitData;

/**
 * Receives the results of an {@link IDrmInitParser}.
 */
public interface IDrmInitOutput {
    void locatedDrmInitData(VirtuosoDrmInitData virtuosoDrmInitData);
    void onError(Exception e);
    void parseComplete();
}
