/*
 * Holds the app's version name and its matching integer code as compile-time constants.
 */
package com.solnorio.obtatec

object VersionConfig {
    const val VERSION_ACTUAL = "1.0.39"
    const val CODIGO_VERSION = 39
}
