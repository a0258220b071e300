package com.briridor.common.repository.impl

import com.briridor.common.utility.CommonUtil

/**
 * Supplies the app authority used by SettingsRepositoryImpl.
 */
internal object AppAuthorityFunction: () -> String {
    /**
     * Evaluated on every invocation, so the authority is read from CommonUtil each time it is
     * needed.
     */
    override fun invoke(): String = CommonUtil.authority
}
