package com.briridor.common.internal.exceptions

/**
 * Thrown when an exception occurs during parsing of a manifest
 */
class ParseException(message: String = "") : Exception(message)
