/*
 * Implements Platform for the desktop JVM, naming it after the os.name system property.
 */
package com.solnorio.obtatec

class JVMPlatform: Platform {
    /**
     * Read once per instance; if the property is absent, the template inserts "null".
     */
    override val name: String = "Desktop (${System.getProperty("os.name")})"
}
