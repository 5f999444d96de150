package com.solnorio.obtatec

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseOptions
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.initialize
import java.nio.file.Files

// Firebase como lo inicia Main.kt, contra el servidor local de stubs/ (bash stubs/start). La sesión
// de Auth se guarda en user.home: la de las pruebas va a una carpeta temporal.
private val iniciado by lazy {
    Firebase.initialize(
        context = Unit,
        options = FirebaseOptions(appId = "YOUR_APP_ID", apiKey = "YOUR_API_KEY", projectId = "YOUR_PROJECT_ID", storageBucket = "YOUR_STORAGE_BUCKET")
    )
    val home = System.getProperty("user.home")
    System.setProperty("user.home", Files.createTempDirectory("lousm-auth").toString())
    Firebase.auth
    System.setProperty("user.home", home)
}

fun iniciarFirebasePruebas() { iniciado }
