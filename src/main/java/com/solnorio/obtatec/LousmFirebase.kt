/*
 * Puts the GitLive Firebase SDK (Auth, Firestore, Storage) behind one object, so screens call
 * suspend functions with an email instead of building paths. Reads go through three private
 * helpers at the end. como merges the document id into the document's JSON and decodes it with a
 * lenient Json. comoONull turns decode failures into null, so a bad document drops out of a list.
 * campo returns a default when a field is missing or has the wrong type. Writes use set with
 * merge, set without merge, update or a batch, depending on the method. Failures are handled per
 * method: some return false, others let the exception reach the caller. Session state is two
 * nullable fields that cerrarSesion clears.
 */
package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Direction
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.storage.storage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement

// ==========================================
// ACCESO ÚNICO A FIREBASE (Auth, Firestore, Storage)
// Perfiles en user_profiles/{email} (campos camelCase, como PerfilLousm) y sus subcolecciones:
// crm_config, paquetes, certificados, metricas_whatsapp. Datos globales en datos_sistema/*,
// materiales y logs_servidor.
// ==========================================
object LousmFirebase {
    /**
     * This is a getter, so every access asks Firebase.firestore for the instance again instead of
     * keeping a reference.
     */
    private val db get() = Firebase.firestore
    /**
     * ignoreUnknownKeys lets documents carry fields the models lack. coerceInputValues replaces a
     * null, for a non-nullable property with a default, with that default.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true; isLenient = true }

    // Correo de la sesión: el que dejó el login de Google en escritorio o el del usuario de Firebase Auth
    var emailUsuarioActual: String? = null
        get() = field ?: Firebase.auth.currentUser?.email

    // Token que entrega el login de Google en escritorio (null con login por correo)
    var idToken: String? = null

    // Token para las llamadas REST; null si no hay sesión o no se pudo obtener
    suspend fun obtenerIdToken(): String? =
        idToken ?: try { Firebase.auth.currentUser?.getIdToken(false) } catch (e: Exception) { null }

    // ---------- SESIÓN ----------
    suspend fun crearCuenta(email: String, pass: String): Boolean =
        try { Firebase.auth.createUserWithEmailAndPassword(email, pass).user != null } catch (e: Exception) { false }

    /**
     * Any exception, including a wrong password, a missing user or a network error, comes back as
     * false, so the caller cannot tell the reasons apart.
     */
    suspend fun iniciarSesion(email: String, pass: String): Boolean =
        try { Firebase.auth.signInWithEmailAndPassword(email, pass).user != null } catch (e: Exception) { false }

    // Escritorio: abre la página de autenticación y espera el correo en el puerto 11024
    suspend fun iniciarSesionGoogleNativo(onLoginExitoso: (String) -> Unit) =
        com.solnorio.obtatec.iniciarSesionGoogleNativo(onLoginExitoso)

    /**
     * The local fields are cleared before signOut. Afterwards, the email getter falls back to the
     * Auth user, which signOut has just removed.
     */
    suspend fun cerrarSesion() {
        emailUsuarioActual = null
        idToken = null
        Firebase.auth.signOut()
    }

    // ---------- PERFIL ----------
    private fun perfilRef(email: String) = db.collection("user_profiles").document(email)

    /**
     * A missing profile gives null. An existing profile that fails to decode throws, because this
     * uses como, not comoONull.
     */
    suspend fun obtenerPerfil(email: String): PerfilLousm? =
        perfilRef(email).get().takeIf { it.exists }?.como<PerfilLousm>()

    // Emite el perfil en cada cambio del documento (no termina mientras dure la corrutina)
    suspend fun observarPerfil(email: String, onPerfil: (PerfilLousm) -> Unit) {
        // collect suspends for as long as the coroutine lives. Snapshots of a missing document,
        // for example after a delete, produce no callback.
        perfilRef(email).snapshots.collect { doc -> if (doc.exists) onPerfil(doc.como<PerfilLousm>()) }
    }

    /**
     * Profiles are keyed by email, so the id of the first match is the email. The comparison is
     * exact, so the phone must be written exactly as stored.
     */
    suspend fun obtenerEmailPorTelefono(telefono: String): String? =
        db.collection("user_profiles").where { "phone" equalTo telefono }.limit(1).get().documents.firstOrNull()?.id

    /**
     * merge = true changes only these four fields and leaves the rest of the profile alone.
     */
    suspend fun guardarPerfilBasico(email: String, nombre: String, telefono: String, negocio: String) =
        perfilRef(email).set(mapOf("email" to email, "name" to nombre, "phone" to telefono, "businessName" to negocio), merge = true)

    /**
     * Only the given keys are written; a key absent from campos keeps its stored value.
     */
    suspend fun actualizarCamposPerfil(email: String, campos: Map<String, Any>) =
        perfilRef(email).set(campos, merge = true)

    suspend fun actualizarVersionApp(email: String, version: String) =
        actualizarCamposPerfil(email, mapOf("androidVersion" to version))

    // Apaga el módulo (isCRM, isCertifier, isPacker, isProductos…) del perfil
    suspend fun desactivarModulo(email: String, campo: String) = perfilRef(email).update(mapOf(campo to false))

    // ---------- ADMIN: USUARIOS ----------
    // Perfil, permisos CRM (crm_config/permisos) y motores CRM (crm_config/{motor}.activo) en un solo lote
    suspend fun guardarPerfilAdminCompleto(
        email: String, datosPerfil: Map<String, Any>, permisosCrm: Map<String, Boolean>, motoresCrm: Map<String, Boolean>
    ): Boolean = try {
        // Permissions and engines are sibling documents in the profile's crm_config subcollection.
        val crm = perfilRef(email).collection("crm_config")
        // A batch commits all of its writes together or none of them, so the profile and the CRM
        // flags cannot end up half-saved.
        db.batch().apply {
            set(perfilRef(email), datosPerfil, merge = true)
            set(crm.document("permisos"), permisosCrm, merge = true)
            // Each engine gets its own document, and only its activo field is written.
            motoresCrm.forEach { (motor, activo) -> set(crm.document(motor), mapOf("activo" to activo), merge = true) }
        }.commit()
        // True is returned only after commit finishes; any exception in building or committing
        // gives false.
        true
    } catch (e: Exception) { false }

    /**
     * Each profile is decoded with como, so one malformed document makes the whole list throw.
     */
    suspend fun obtenerUsuariosAdmin(): List<UsuarioPerfilAdmin> =
        db.collection("user_profiles").get().documents.map { doc ->
            val p = doc.como<PerfilLousm>()
            // plantillaSeleccionada and androidVersion are read straight from the document with
            // campo, not from the decoded model.
            UsuarioPerfilAdmin(
                correo = doc.id, nombre = p.name, rol = p.role, nivel = p.level, negocio = p.businessName, telefono = p.phone,
                isCertifier = p.isCertifier, isPacker = p.isPacker, isBookseller = p.isBookseller, isCRM = p.isCRM,
                isProductos = p.isProductos, plantillaSeleccionada = doc.campo("plantillaSeleccionada", ""), accesos = p.accesos,
                isCertifierExpired = p.isCertifierExpired, isPackerExpired = p.isPackerExpired, isCRMExpired = p.isCRMExpired,
                isProductosExpired = p.isProductosExpired, androidVersion = doc.campo("androidVersion", ""),
                lousmCoin = p.lousmCoin, descuentos = p.descuentos, mostrarTasaCatalogo = p.mostrarTasaCatalogo,
                accesoProductos = p.accesoProductos
            )
        }

    // ---------- CRM ----------
    private fun crmConfig(email: String) = perfilRef(email).collection("crm_config")

    suspend fun obtenerConfiguracionCrm(email: String): ConfiguracionCrm {
        // The whole subcollection is read once and indexed by document id, so each setting below
        // is a map lookup.
        val docs = crmConfig(email).get().documents.associateBy { it.id }
        val permisos = docs["permisos"]
        // campo works on a null snapshot, so a missing engine document reads as inactive.
        fun activo(motor: String) = docs[motor].campo("activo", false)
        // Every permission defaults to false, and estadoCatalogo defaults to true. With no "ia"
        // document, iaActiva is false and proveedorIa is "google".
        return ConfiguracionCrm(
            permisoAutoBot = permisos.campo("autobot", false),
            permisoDifusiones = permisos.campo("difusiones", false),
            permisoRecordatorios = permisos.campo("recordatorios", false),
            permisoMenus = permisos.campo("menus", false),
            difusionesActivas = activo("difusiones"),
            recordatoriosActivos = activo("recordatorios"),
            menusActivos = activo("menus"),
            botActivo = activo("automatizaciones"),
            iaActiva = activo("ia"),
            proveedorIa = docs["ia"].campo("proveedor", "google"),
            permisoIA = permisos.campo("ia", false),
            ordenFiltros = docs["orden_filtros"].campo("orden", emptyList<String>()),
            filtrosOcultos = docs["filtros_ocultos"].campo("ocultos", emptyList<String>()).toSet(),
            estadoCatalogo = docs["catalogo"].campo("mostrarBoton", true)
        )
    }

    // motor: automatizaciones, difusiones, recordatorios, menus o ia
    suspend fun actualizarEstadoMotorCrm(email: String, motor: String, activo: Boolean) =
        crmConfig(email).document(motor).set(mapOf("activo" to activo), merge = true)

    /**
     * A missing document, or one without fields, gives a default ConfiguracionIa; a document that
     * does not decode throws.
     */
    suspend fun obtenerConfiguracionIa(email: String): ConfiguracionIa =
        crmConfig(email).document("ia").get().takeIf { it.exists }?.como<ConfiguracionIa>() ?: ConfiguracionIa()

    /**
     * This is a merge write of the serialized object, so fields outside ConfiguracionIa stay in
     * the document.
     */
    suspend fun guardarConfiguracionIa(email: String, config: ConfiguracionIa) =
        crmConfig(email).document("ia").set(config, merge = true)

    /**
     * There is no merge, so this replaces the whole catalogo_ia document with just the text.
     */
    suspend fun guardarCatalogoIa(email: String, catalogo: String) =
        crmConfig(email).document("catalogo_ia").set(mapOf("texto" to catalogo))

    // ---------- MATERIALES Y PAQUETES ----------
    private suspend fun materiales() = db.collection("materiales").get().documents.mapNotNull { it.comoONull<MaterialItem>() }

    // Catálogo, tasa, rol, accesos y preferencias del usuario en una sola llamada
    suspend fun cargarDatosCatalogo(email: String): DatosCatalogoMateriales {
        // The method makes five reads one after another: the catalog, the profile, the CRM
        // subcollection, the config document and the materials.
        val catalogo = db.collection("datos_sistema").document("catalogo").get()
        // If there is no profile, a default PerfilLousm is used, so every flag and preference
        // takes its default value.
        val p = obtenerPerfil(email) ?: PerfilLousm()
        val crm = crmConfig(email).get().documents.associateBy { it.id }
        // Categories and types are decoded element by element, and entries that fail are dropped.
        // A missing rate reads as 0.0, and a missing "catalogo" discount key also gives 0.0.
        return DatosCatalogoMateriales(
            categorias = catalogo.campo("categorias", emptyList<JsonObject>()).mapNotNull { comoONull<CategoriaMaterial>(it) },
            tasaCambio = db.collection("datos_sistema").document("config").get().campo("tasa", 0.0),
            tipos = catalogo.campo("tipos", emptyList<JsonObject>()).mapNotNull { comoONull<TipoMaterial>(it) },
            materiales = materiales(),
            esAdmin = p.role == "admin",
            misAccesos = p.accesos,
            claveGmail = p.claveAplicacionGmail,
            prefUsarFirmaMaterial = p.usarFirmaMaterial,
            prefFirmaPaquete = p.firmaPaquete,
            prefUsarFirmaPaquete = p.usarFirmaPaquete,
            isPacker = p.isPacker,
            isPackerExpired = p.isPackerExpired,
            isBookseller = p.isBookseller,
            isBooksellerExpired = p.isBooksellerExpired,
            prefWhatsappSend = p.whatsappSend,
            prefCustomMessage = p.customMessage,
            descuentoCatalogo = p.descuentos["catalogo"] ?: 0.0,
            lousmCoin = p.lousmCoin,
            mostrarTasaCatalogo = p.mostrarTasaCatalogo,
            permitirExportacion = crm["exportacion"].campo("permitido", false),
            mostrarBotonCatalogo = crm["catalogo"].campo("mostrarBoton", true)
        )
    }

    /**
     * This keeps only the id, title, category and price of each material that decoded.
     */
    suspend fun obtenerMaterialesParaAdmin(): List<MaterialSeleccion> =
        materiales().map { MaterialSeleccion(it.id, it.title, it.category, it.price) }

    /**
     * update requires an existing document, so an unknown id throws instead of creating one.
     */
    suspend fun actualizarCamposMaterial(id: String, campos: Map<String, Any>) =
        db.collection("materiales").document(id).update(campos)

    /**
     * Packages that fail to decode are left out of the list without an error.
     */
    suspend fun obtenerPaquetes(email: String): List<PaqueteItem> =
        perfilRef(email).collection("paquetes").get().documents.mapNotNull { it.comoONull<PaqueteItem>() }

    // Borra el documento del paquete y su archivo en Storage (paquetes/{email}/{archivo}) si lo tiene
    suspend fun eliminarPaquete(email: String, id: String, archivoStorage: String) {
        // A blank name means the package has no stored file, so Storage is not touched.
        if (archivoStorage.isNotBlank()) {
            // Un archivo que ya no está en Storage no impide borrar el paquete
            try { Firebase.storage.reference.child("paquetes/$email/$archivoStorage").delete() } catch (e: Exception) { }
        }
        // The document is deleted after the Storage attempt, and an error here reaches the caller.
        perfilRef(email).collection("paquetes").document(id).delete()
    }

    // ---------- SUSCRIPCIONES Y PACKS (datos_sistema) ----------
    suspend fun obtenerSuscripcionesAdmin(): Map<String, SuscripcionLousm> =
        db.collection("datos_sistema").document("suscripciones").get().takeIf { it.exists }?.data<Map<String, SuscripcionLousm>>() ?: emptyMap()

    /**
     * set without merge replaces the whole document, so any plan missing from mapa is removed.
     */
    suspend fun guardarSuscripcionesAdmin(mapa: Map<String, SuscripcionLousm>): Boolean =
        try { db.collection("datos_sistema").document("suscripciones").set(mapa); true } catch (e: Exception) { false }

    /**
     * A missing document gives an empty map.
     */
    suspend fun obtenerPacksEmprendedor(): Map<String, PackEmprendedorLousm> =
        db.collection("datos_sistema").document("packs_emprendedor").get().takeIf { it.exists }?.data<Map<String, PackEmprendedorLousm>>() ?: emptyMap()

    suspend fun guardarPacksEmprendedor(mapa: Map<String, PackEmprendedorLousm>): Boolean =
        try { db.collection("datos_sistema").document("packs_emprendedor").set(mapa); true } catch (e: Exception) { false }

    // ---------- MÉTRICAS DE WHATSAPP ----------
    suspend fun obtenerMetricasWhatsApp(email: String): List<Map<String, Any?>> =
        perfilRef(email).collection("metricas_whatsapp").get().documents.map { mapOf("id" to it.id) + it.data<Map<String, Any?>>() }

    /**
     * This uses update, so the metric document must already exist. The history list is replaced,
     * not appended to.
     */
    suspend fun actualizarHistorialMetrica(email: String, metricaId: String, historial: List<Long>) =
        perfilRef(email).collection("metricas_whatsapp").document(metricaId).update(mapOf("historial" to historial))

    // ---------- CERTIFICADOS ----------
    private fun certificados(email: String) = perfilRef(email).collection("certificados")

    // Plantillas en datos_sistema/certificados; los cursos son los materiales a los que el usuario tiene acceso
    suspend fun cargarModuloCertificados(email: String): DatosModuloCertificados {
        // The profile snapshot is read once and reused for logoUrl, templateId and incluirLogo,
        // which are not part of PerfilLousm.
        val perfil = perfilRef(email).get()
        // A missing profile gives default values, so the user counts as non-admin with no
        // accesses.
        val p = if (perfil.exists) perfil.como<PerfilLousm>() else PerfilLousm()
        // Admins get every material title; other users get only the materials whose ids are in
        // accesos.
        return DatosModuloCertificados(
            certificados = certificados(email).get().documents.mapNotNull { it.comoONull<CertificadoGenerado>() },
            plantillas = db.collection("datos_sistema").document("certificados").get()
                .campo("plantillas", emptyList<JsonObject>()).mapNotNull { comoONull<TemplateCertificado>(it) },
            materiales = materiales().filter { p.role == "admin" || it.id in p.accesos }.map { it.title },
            logoUrl = perfil.campo("logoUrl", ""),
            businessName = p.businessName,
            templateId = perfil.campo("templateId", ""),
            incluirLogo = perfil.campo("incluirLogo", true),
            isCertifierExpired = p.isCertifierExpired,
            claveGmail = p.claveAplicacionGmail
        )
    }

    /**
     * set without merge overwrites every field of an existing certificate with the same id.
     */
    suspend fun guardarCertificadoGenerado(email: String, id: String, datos: Map<String, Any>) =
        certificados(email).document(id).set(datos)

    /**
     * update changes only the given fields and fails if the certificate does not exist.
     */
    suspend fun actualizarCertificadoGenerado(email: String, id: String, campos: Map<String, Any>) =
        certificados(email).document(id).update(campos)

    suspend fun eliminarCertificadoGenerado(email: String, id: String) = certificados(email).document(id).delete()

    // ---------- LOGS DEL SERVIDOR ----------
    suspend fun obtenerLogsServidor(limite: Int): List<LogServidorLousm> =
        db.collection("logs_servidor").orderBy("timestamp", Direction.DESCENDING).limit(limite).get()
            .documents.mapNotNull { it.comoONull<LogServidorLousm>() }

    /**
     * Every log document is read first and then deleted in a single batch commit.
     */
    suspend fun limpiarLogsServidor() {
        val docs = db.collection("logs_servidor").get().documents
        db.batch().apply { docs.forEach { delete(it.reference) } }.commit()
    }

    // ---------- LECTURA DE DOCUMENTOS ----------
    // Campo con su tipo; si falta o no se puede leer, el valor por defecto
    private inline fun <reified T> DocumentSnapshot?.campo(nombre: String, defecto: T): T =
        try { this?.get<T?>(nombre) ?: defecto } catch (e: Exception) { defecto }

    // El documento como modelo; el id del documento llena "id" cuando el modelo lo tiene
    private inline fun <reified T> DocumentSnapshot.como(): T =
        json.decodeFromJsonElement(JsonObject(mapOf("id" to JsonPrimitive(id)) + data<JsonObject>()))

    /**
     * Any decode failure becomes null, which lets the list readers drop bad documents.
     */
    private inline fun <reified T> DocumentSnapshot.comoONull(): T? = try { como<T>() } catch (e: Exception) { null }
    /**
     * This variant decodes JsonObject elements taken from array fields, such as categories and
     * templates, and does not add an id.
     */
    private inline fun <reified T> comoONull(obj: JsonObject): T? = try { json.decodeFromJsonElement<T>(obj) } catch (e: Exception) { null }
}
