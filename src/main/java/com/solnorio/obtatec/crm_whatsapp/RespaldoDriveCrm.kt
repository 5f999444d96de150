package com.solnorio.obtatec.crm_whatsapp

import com.solnorio.obtatec.bd.CrmRepositorio
import com.solnorio.obtatec.esperarCodigoPkce
import com.solnorio.obtatec.ktorClient
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.content.TextContent
import io.ktor.http.ContentType
import io.ktor.http.isSuccess
import io.ktor.http.parameters
import io.ktor.util.date.getTimeMillis
import java.awt.Desktop
import java.net.URI
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

// Copias del historial local del CRM en Google Drive (API REST v3 con el token de la cuenta de
// Google): subir, listar, descargar para restaurar y borrar. Cada copia es el JSON de
// CrmRepositorio.exportarHistorialJson, con el nombre "lousm_crm_backup_<email>_<ms>.json".

private const val URL_ARCHIVOS_DRIVE = "https://www.googleapis.com/drive/v3/files"
private const val URL_SUBIDA_DRIVE = "https://www.googleapis.com/upload/drive/v3/files"
private const val PUERTO_AUTORIZACION_DRIVE = 11026
private const val ID_CLIENTE_GOOGLE = "YOUR_GOOGLE_CLIENT_ID"

private fun prefijoCopiaDrive(emailUsuario: String) = "lousm_crm_backup_${emailUsuario}_"

private suspend fun HttpResponse.textoOError(): String {
    val texto = bodyAsText()
    if (!status.isSuccess()) error("Drive ${status.value}: $texto")
    return texto
}

/**
 * Como el acceso de Meta (puerto 11025): abre en el navegador la autorización de Google para los
 * archivos de Drive que crea la app y espera en un puerto local la redirección con el código, que
 * se canjea por el token con PKCE. null si se cancela, falla o no llega a tiempo.
 * -Dgoogle.dialogo=http://127.0.0.1:8099 abre la autorización en el servidor local de stubs/.
 */
suspend fun autorizarDriveEscritorio(
    abrirNavegador: (String) -> Unit = { if (Desktop.isDesktopSupported()) Desktop.getDesktop().browse(URI(it)) }
): String? = withContext(Dispatchers.IO) {
    try {
        val redireccion = "http://127.0.0.1:$PUERTO_AUTORIZACION_DRIVE/drive"
        val (codigo, verificador) = esperarCodigoPkce(PUERTO_AUTORIZACION_DRIVE, "Google Drive conectado: vuelve a Lousm.", abrirNavegador) { estado, reto ->
            System.getProperty("google.dialogo", "https://accounts.google.com") +
                "/o/oauth2/v2/auth?client_id=$ID_CLIENTE_GOOGLE&redirect_uri=${URLEncoder.encode(redireccion, "UTF-8")}" +
                "&response_type=code&scope=${URLEncoder.encode("https://www.googleapis.com/auth/drive.file", "UTF-8")}" +
                "&state=$estado&code_challenge=$reto&code_challenge_method=S256"
        } ?: return@withContext null

        val respuesta = ktorClient.submitForm("https://oauth2.googleapis.com/token", parameters {
            append("client_id", ID_CLIENTE_GOOGLE)
            append("code", codigo)
            append("code_verifier", verificador)
            append("grant_type", "authorization_code")
            append("redirect_uri", redireccion)
        }).textoOError()
        Json.parseToJsonElement(respuesta).jsonObject["access_token"]?.jsonPrimitive?.content
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

/** Copias de esta cuenta guardadas en Drive, la más reciente primero. */
suspend fun listarCopiasDrive(tokenDrive: String, emailUsuario: String, ktorClient: HttpClient): List<DriveBackupInfo> {
    val texto = ktorClient.get(URL_ARCHIVOS_DRIVE) {
        header("Authorization", "Bearer $tokenDrive")
        parameter("q", "name contains '${prefijoCopiaDrive(emailUsuario)}' and trashed = false")
        parameter("orderBy", "createdTime desc")
        parameter("fields", "files(id,name,createdTime,size)")
        parameter("pageSize", 100)
    }.textoOError()
    return Json.parseToJsonElement(texto).jsonObject["files"]?.jsonArray.orEmpty().map {
        val f = it.jsonObject
        DriveBackupInfo(
            f["id"]!!.jsonPrimitive.content, f["name"]?.jsonPrimitive?.content ?: "",
            f["createdTime"]?.jsonPrimitive?.content ?: "", f["size"]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L
        )
    }
}

/**
 * Sube a Drive el historial local (mensajes y contactos) y anota la hora de la copia en el equipo.
 * Al terminar muestra "Hoy a las …"; un fallo solo quita el indicador de progreso.
 */
suspend fun procesarRespaldoDrive(
    tokenDrive: String,
    emailUsuario: String,
    repositorio: CrmRepositorio,
    ktorClient: HttpClient,
    onSetUltimaCopia: (String) -> Unit,
    onSetProcesando: (Boolean) -> Unit
) {
    try {
        val contenido = repositorio.exportarHistorialJson()
        val limite = "lousm_${getTimeMillis()}"
        val metadatos = """{"name":"${prefijoCopiaDrive(emailUsuario)}${getTimeMillis()}.json","mimeType":"application/json"}"""
        val cuerpo = "--$limite\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n$metadatos\r\n" +
            "--$limite\r\nContent-Type: application/json\r\n\r\n$contenido\r\n--$limite--\r\n"
        ktorClient.post("$URL_SUBIDA_DRIVE?uploadType=multipart") {
            header("Authorization", "Bearer $tokenDrive")
            setBody(TextContent(cuerpo, ContentType.parse("multipart/related; boundary=$limite")))
        }.textoOError()
        guardarPreferenciaFlujo("ultima_copia_drive", getTimeMillis())
        withContext(Dispatchers.Main) { RespaldoDriveExternaUltimaCopiaAction(onSetUltimaCopia, onSetProcesando)() }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) { RespaldoDriveExternaFinAction(onSetProcesando)() }
    }
}

/**
 * Descarga de Drive la copia más reciente de esta cuenta y la vuelca en la base local. Sin copias,
 * o si falla, solo se quita el indicador de progreso.
 */
suspend fun procesarRestauracionDrive(
    tokenDrive: String,
    emailUsuario: String,
    repositorio: CrmRepositorio,
    ktorClient: HttpClient,
    onSetUltimaCopia: (String) -> Unit,
    onSetProcesando: (Boolean) -> Unit
) {
    try {
        val copia = listarCopiasDrive(tokenDrive, emailUsuario, ktorClient).firstOrNull() ?: error("No hay copias en Drive")
        val contenido = ktorClient.get("$URL_ARCHIVOS_DRIVE/${copia.id}") {
            header("Authorization", "Bearer $tokenDrive")
            parameter("alt", "media")
        }.textoOError()
        repositorio.restaurarHistorialJson(contenido)
        withContext(Dispatchers.Main) { RestauracionDriveExternaExitoAction(onSetUltimaCopia, onSetProcesando)() }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) { RestauracionDriveExternaFinAction(onSetProcesando)() }
    }
}

/** Lista de copias para el gestor de copias de Drive. */
suspend fun cargarBackupsDeDrive(
    tokenDrive: String,
    emailUsuario: String,
    ktorClient: HttpClient,
    onSetLista: (List<DriveBackupInfo>) -> Unit,
    onSetCargando: (Boolean) -> Unit
) {
    try {
        val copias = listarCopiasDrive(tokenDrive, emailUsuario, ktorClient)
        withContext(Dispatchers.Main) { entregarBackupsDriveExterna(onSetLista, copias, onSetCargando) }
    } catch (e: Exception) {
        e.printStackTrace()
        withContext(Dispatchers.Main) { finalizarCargaBackupsDriveExterna(onSetCargando) }
    }
}

/** Borra una copia de Drive y vuelve a cargar la lista. */
suspend fun borrarBackupDrive(
    tokenDrive: String,
    idArchivo: String,
    emailUsuario: String,
    ktorClient: HttpClient,
    onSetLista: (List<DriveBackupInfo>) -> Unit,
    onSetCargando: (Boolean) -> Unit
) {
    try {
        ktorClient.delete("$URL_ARCHIVOS_DRIVE/$idArchivo") { header("Authorization", "Bearer $tokenDrive") }.let {
            if (!it.status.isSuccess()) error("Drive ${it.status.value}")
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    cargarBackupsDeDrive(tokenDrive, emailUsuario, ktorClient, onSetLista, onSetCargando)
}
