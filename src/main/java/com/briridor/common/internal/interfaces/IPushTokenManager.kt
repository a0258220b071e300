package com.briridor.common.internal.interfaces

import android.content.Context
import com.briridor.common.internal.impl.PushTokenManager
import com.briridor.common.utility.InterfaceSingeltonHolder
import com.briridor.virtuososdk.client.IPushRegistrationObserver

/**
 * The device's push token: fetched from the push service found, stored, and delivered to the backplane.
 */
interface IPushTokenManager {

    companion object : InterfaceSingeltonHolder<IPushTokenManager, Context, PushTokenManager>(::PushTokenManager) {
        @JvmStatic
        override fun getInstance(arg: Context): IPushTokenManager = super.getInstance(arg)
    }

    fun tokenType(): String?
    fun getRegistrationId(): String?
    fun storeRegistrationId(regId: String?)
    fun registerTokenWithServer()
    fun register(listener: IPushRegistrationObserver): Int
}
