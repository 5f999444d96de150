/*
 * Holds two composable lambdas for the active chat view: a red 22dp delete icon and a 24dp spacer
 * meant to be placed as an item in a lazy list. Both are vals on an object, so each use shares the
 * same lambda instance.
 */
package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solnorio.obtatec.ColoresLousm

/**
 * Singletons de lambdas Compose generados por el compilador.
 */
object ComposableSingletonsVistaChatActivo {

    /**
     * At 22dp, this delete icon is larger than the 16dp and 17dp delete icons on the other
     * screens.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val iconoBorrar: @Composable () -> Unit = { Icon(imageVector = Icons.Default.Delete, contentDescription = "Borrar", modifier = Modifier.size(22.dp), tint = ColoresLousm.rojo) }

    /**
     * The LazyItemScope receiver lets this be passed as an item body in a lazy list, where it adds
     * 24dp of blank height.
     */
    @Suppress("ktlint", "detekt", "UnusedParameter", "LongParameterList", "Deprecation", "all")
    val espacioInferior: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(24.dp))
    }

}
