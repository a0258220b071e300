/*
 * Request subclass whose only override supplies the unregister-push subscription endpoint path.
 */
package com.briridor.common.comms.internal

class UnregisterPushRequest: Request() {
    override fun getUrlEndpoint(): String = "Subscriptions/client/unregisterPush"
}
