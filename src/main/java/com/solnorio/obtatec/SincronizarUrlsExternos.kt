package com.solnorio.obtatec

import io.ktor.client.HttpClient

// Sincroniza las URLs externas con Firestore usando el cliente Ktor compartido.
suspend fun sincronizarUrlsExternos() {
    // Exceptions from the sync are not caught here and reach the caller.
    LousmUrlExternos.sincronizarConFirestore(ktorClient)
}
