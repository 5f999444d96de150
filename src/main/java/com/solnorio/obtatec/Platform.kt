/*
 * Declares a platform abstraction that exposes only a readable name.
 */
package com.solnorio.obtatec

interface Platform {
    val name: String
}
