/*
 * Hides how Drive authorization is started behind one launch method.
 */
package com.solnorio.obtatec.crm_whatsapp

interface DriveAuthLauncher {
    fun lanzarAuth()
}
