package com.solnorio.obtatec.crm_whatsapp

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import io.kamel.image.PainterFailure
import kotlin.Result

// Painter de carga: no muestra nada y devuelve siempre un fallo
@Composable
private fun invoke(
    progress: Float
) = Result.failure<Painter>(PainterFailure())
