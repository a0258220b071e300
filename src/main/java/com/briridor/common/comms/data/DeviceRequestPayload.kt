/*
 * Request body that carries a device nickname under "nick_name" and download settings under
 * "download_settings". The settings default to a DownloadSettingsRequestInfo whose two fields are
 * null.
 */
package com.briridor.common.comms.data

import com.briridor.common.comms.internal.RequestPayload
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class DeviceRequestPayload(
    nickName: String? = null,
    @Json(name = DOWNLOAD_SETTINGS_TAG)
    var downloadSettings: DownloadSettingsRequestInfo? = DownloadSettingsRequestInfo(null, null)
) : RequestPayload() {
  /**
   * The nickName constructor argument only seeds this property, so the JSON adapter can still set
   * it after construction.
   */
  @Json(name = NICK_NAME_TAG)
  var nickname: String? = nickName

  companion object {
    const val NICK_NAME_TAG = "nick_name"
    const val DOWNLOAD_SETTINGS_TAG = "download_settings"
  }
}
