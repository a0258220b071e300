/*
 * Finds the app's external files directory, makes sure it and its virtuoso/ks subdirectory exist,
 * and registers both with DiskUtils, returning the result as an InitResult.
 */
package com.briridor.common.utility

import android.content.Context
import java.io.File

fun initCommonDirectories(context: Context): DiskUtils.InitResult {
    // A throw here returns FILE_SYSTEM_UNAVAILABLE, while a null result returns
    // ROOT_DIRECTORY_UNAVAILABLE.
    val externalStorageDir = try {
        context.getExternalFilesDir(null)
    } catch (t: Throwable) {
        Logger.e("Exception raised initializing common directories : ${t.message}")
        return DiskUtils.InitResult.FILE_SYSTEM_UNAVAILABLE
    }

    return externalStorageDir?.let {
        val commonRoot = File(it.absolutePath)
        val keystoreRoot = File("${it.absolutePath}/virtuoso/ks")

        // mkdirs is tried only when the directory is missing.
        if (!commonRoot.exists() && !DiskUtils.mkdirs(commonRoot)) {
            Logger.e("Failed to create common root directory: $commonRoot")
            return DiskUtils.InitResult.ROOT_CREATION_FAILED
        }
        // The root is registered before the keystore directory is created, so a keystore failure
        // still leaves the root set.
        DiskUtils.setRootDirectory(commonRoot.absolutePath)

        if (!keystoreRoot.exists() && !DiskUtils.mkdirs(keystoreRoot)) {
            Logger.e("Failed to create keystore root directory: $keystoreRoot")
            return DiskUtils.InitResult.ROOT_CREATION_FAILED
        }
        DiskUtils.setKeystoreRootDirectory(keystoreRoot.absolutePath)
        DiskUtils.InitResult.SUCCESS
    } ?: run {
        Logger.e("External storage directory is null.")
        DiskUtils.InitResult.ROOT_DIRECTORY_UNAVAILABLE
    }
}
