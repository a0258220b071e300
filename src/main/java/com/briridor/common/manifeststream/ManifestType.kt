package com.briridor.common.manifeststream

/**
 * The kind of stream a manifest entry describes; video (bitrate) is the default.
 */
enum class ManifestType { ManifestTypeBitrate, ManifestTypeAudio, ManifestTypeCC, ManifestTypeApplication }
