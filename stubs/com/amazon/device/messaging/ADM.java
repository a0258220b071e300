// Stand-in for com.amazon.device.messaging.ADM (Amazon's messaging jar, not served here): only the
// members the library calls, answering as a device without Amazon's messaging service does.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {
    public ADM(Context context) {
    }

    /** No messaging service on this device. */
    public boolean isSupported() {
        return false;
    }

    /** Never registered: there is no service to issue a registration id. */
    public String getRegistrationId() {
        return null;
    }

    /** Nothing to register with; no registration callback ever follows. */
    public void startRegister() {
    }
}
