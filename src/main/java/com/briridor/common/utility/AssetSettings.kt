/*
 * Declares asset operations: remote deletion, permitted and current UUID lists, and unregister
 * reset.
 */
package com.briridor.common.utility

interface AssetSettings {

    fun deleteRemoteAssets(assets: List<String>)
    fun getPermittedAssets(): MutableList<String>
    fun resetOnUnregister()
    fun getCurrentAssetUuids(): MutableList<String>
}
