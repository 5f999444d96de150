/*
 * Drives the Primaria engine's form inside an off-screen ImageComposeScene and checks what the
 * form writes back through its change callback into a MutableState. One test checks that a locked
 * year is replaced by the current school year as soon as the form is composed, while an unlocked
 * year is kept. The other taps down the form until the modality becomes "Extendida" and checks the
 * page counts that choice sets.
 */
package com.solnorio.obtatec.productos.agendas

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.text.font.FontFamily
import com.solnorio.obtatec.calcularAnioEscolarActualKMP
import kotlin.test.Test
import kotlin.test.assertEquals

// El formulario del motor compuesto en una escena sin ventana, con el estado en un MutableState
// como lo tiene el editor.
@OptIn(ExperimentalComposeUiApi::class)
class FormularioAgendaTest {

    /**
     * The scene is 440 by 1400 px. The trailing lambda stores every new state in estado, so the
     * assertions read estado.value after rendering.
     */
    private fun escenaPrimaria(estado: androidx.compose.runtime.MutableState<EstadoAgendaBase.Primaria>, bloquear: Boolean) =
        ImageComposeScene(440, 1400) {
            AgendaDocentePrimaria().FormularioCampos(
                estado.value, Color.Black, Color.White, Color.Gray, Color.Blue, FontFamily.Default, bloquear
            ) { estado.value = it }
        }

    // Dos cuadros: la composición y los efectos que lanza.
    private fun componer(escena: ImageComposeScene) {
        // The second render at 16,000,000 ns advances the frame clock by 16 ms so that effects
        // launched by the first composition run. close() sits in finally, so the scene is released
        // even if rendering throws.
        try { escena.render(); escena.render(16_000_000) } finally { escena.close() }
    }

    @Test
    fun anioBloqueadoPasaAlAnioEscolarEnCurso() {
        val bloqueado = mutableStateOf(EstadoAgendaBase.Primaria(anioEscolar = "2029-2030"))
        componer(escenaPrimaria(bloqueado, bloquear = true))
        // With bloquear true, the far-off year is expected to become
        // calcularAnioEscolarActualKMP(); with bloquear false, it is expected to stay unchanged.
        assertEquals(calcularAnioEscolarActualKMP(), bloqueado.value.anioEscolar)

        val libre = mutableStateOf(EstadoAgendaBase.Primaria(anioEscolar = "2029-2030"))
        componer(escenaPrimaria(libre, bloquear = false))
        assertEquals("2029-2030", libre.value.anioEscolar)
    }

    @Test
    fun modalidadElegidaLlegaAlEstado() {
        val estado = mutableStateOf(EstadoAgendaBase.Primaria(anioEscolar = calcularAnioEscolarActualKMP()))
        val escena = escenaPrimaria(estado, bloquear = true)
        try {
            escena.render()
            // La fila de modalidades es lo primero que se puede pulsar; la tercera opción es «Extendida».
            var y = 0f
            // The loop clicks at x = 400 moving down in 4 px steps while y < 200, so it makes at
            // most 50 clicks, and it stops as soon as the state shows Extendida. The render after
            // each click lets recomposition run and the callback fire.
            while (estado.value.modalidadAgenda != "Extendida" && y < 200f) {
                escena.sendPointerEvent(PointerEventType.Press, Offset(400f, y))
                escena.sendPointerEvent(PointerEventType.Release, Offset(400f, y))
                escena.render()
                y += 4f
            }
        } finally {
            escena.close()
        }
        assertEquals("Extendida", estado.value.modalidadAgenda)
        // Choosing Extendida is expected to also set paginasNotas to 5 and paginasPlanDiaria to
        // 10.
        assertEquals(5, estado.value.paginasNotas)
        assertEquals(10, estado.value.paginasPlanDiaria)
    }
}
