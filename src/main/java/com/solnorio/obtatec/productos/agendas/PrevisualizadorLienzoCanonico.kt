package com.solnorio.obtatec.productos.agendas

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.solnorio.obtatec.renderizarPaginaABufferedImageJvm

// Vista de una página compilada, pintada con el mismo renderizador de escritorio que exporta el PDF.
// Un clic actúa sobre el carrusel de páginas; el doble clic abre el visor.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PrevisualizadorLienzoCanonico(
    paginas: List<PaginaAgenda>,
    lienzo: DimensionLienzo,
    colorFondo: Color,
    onClickVisor: () -> Unit,
    onClickCarruselPaginas: () -> Unit,
    indiceSeleccionado: Int
) {
    val pagina = paginas.getOrNull(indiceSeleccionado) ?: return
    val imagen = remember(pagina, lienzo) {
        renderizarPaginaABufferedImageJvm(pagina, lienzo, 1.0f).toComposeImageBitmap()
    }
    Image(
        bitmap = imagen,
        contentDescription = pagina.tituloPagina,
        contentScale = ContentScale.Fit,
        modifier = Modifier.fillMaxSize()
            .background(colorFondo.copy(alpha = 0.05f))
            .combinedClickable(onClick = onClickCarruselPaginas, onDoubleClick = onClickVisor)
    )
}
