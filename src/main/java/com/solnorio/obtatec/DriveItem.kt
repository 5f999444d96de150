/*
 * Holds one Drive item's id, name, MIME type and web view link.
 */
package com.solnorio.obtatec

data class DriveItem(val id: String, val name: String, val mimeType: String, val webViewLink: String)
