/*
 * Serializable description of one Drive backup file, with size in bytes.
 */
package com.solnorio.obtatec.crm_whatsapp

import kotlinx.serialization.Serializable

@Serializable
data class DriveBackupInfo(val id: String, val name: String, val createdTime: String, val sizeBytes: Long)
