/*
 * Holds nine icon contents and one full-screen dimming overlay as composable lambdas. Each field
 * is built once, when the object is first accessed, so every read returns the same instance rather
 * than a fresh lambda. Icons come either from the Material icon set or from the generated
 * ic_whatsapp drawable. Each icon carries a text label that accessibility services read aloud.
 * None of the lambdas takes data, so their look is fixed here.
 */
package com.solnorio.obtatec

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_whatsapp

/**
 * The suppression covers the casts below. composableLambdaInstance returns a ComposableLambda, and
 * narrowing it to a generic Function type cannot be checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$PantallaMaterialesKt` {
    /**
     * The first argument is the key Compose uses to identify this lambda's group, and it matches
     * the number in the field name. Function2<Composer, Int, Unit> is the shape of a parameterless
     * composable content: the Composer plus an Int of change flags.
     */
    internal val `lambda$-1054347832`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1054347832,
        false,
        @Composable {
            // At 22.dp this delete icon is larger than the 18.dp one in lambda$909590594, so the
            // two are not interchangeable.
            Icon(
                Icons.Default.Delete,
                "Eliminar",
                Modifier.size(22.dp),
                tint = Color(0xFFE53935)
            )
        }
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$1262879340`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1262879340,
        false,
        @Composable {
            // The image comes from the resource bundle instead of Icons. painterResource is itself
            // composable, so the drawable is resolved while this content is composed, not when the
            // field is built.
            Icon(
                painterResource(Res.drawable.ic_whatsapp),
                "WhatsApp",
                Modifier.size(22.dp),
                tint = Color(0xFF43A047)
            )
        }
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$-544096987`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -544096987,
        false,
        @Composable {
            // This icon has no size modifier, so Icon falls back to its default size. It is the
            // only icon here without an explicit size.
            Icon(
                Icons.Default.Close,
                "Cancelar",
                tint = Color(0xFFE53935)
            )
        }
    ) as Function2<Composer, Int, Unit>
    /**
     * It uses the same drawable and label as lambda$1262879340, but at 20.dp with a different
     * tint. Choose by field, not by label.
     */
    internal val `lambda$602150395`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        602150395,
        false,
        @Composable {
            Icon(
                painterResource(Res.drawable.ic_whatsapp),
                "WhatsApp",
                Modifier.size(20.dp),
                tint = Color(0xFF25D366)
            )
        }
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$909590594`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        909590594,
        false,
        @Composable {
            // This is the 18.dp variant of the delete icon.
            Icon(
                Icons.Default.Delete,
                "Eliminar",
                Modifier.size(18.dp),
                tint = Color(0xFFE53935)
            )
        }
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$2085421355`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        2085421355,
        false,
        @Composable {
            Icon(
                Icons.Default.Edit,
                "Editar Paquete",
                Modifier.size(18.dp),
                tint = Color(0xFF1E88E5)
            )
        }
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$-835616950`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -835616950,
        false,
        @Composable {
            // It shares its size and tint with the edit icon above, so the two differ only in
            // image and label.
            Icon(
                Icons.Default.Share,
                "Promocionar",
                Modifier.size(18.dp),
                tint = Color(0xFF1E88E5)
            )
        }
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$538312041`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        538312041,
        false,
        @Composable {
            // It has the same drawable, size and tint as lambda$602150395. Only the spoken label
            // differs.
            Icon(
                painterResource(Res.drawable.ic_whatsapp),
                "Enviar Links",
                Modifier.size(20.dp),
                tint = Color(0xFF25D366)
            )
        }
    ) as Function2<Composer, Int, Unit>
    internal val `lambda$-48334695`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -48334695,
        false,
        @Composable {
            // This is a third copy of the 20.dp WhatsApp icon, again differing only in its label.
            Icon(
                painterResource(Res.drawable.ic_whatsapp),
                "Compartir",
                Modifier.size(20.dp),
                tint = Color(0xFF25D366)
            )
        }
    ) as Function2<Composer, Int, Unit>
    /**
     * Function3 adds an AnimatedVisibilityScope first parameter, the shape AnimatedVisibility
     * expects for its content. The scope is ignored, so the Box relies on the enclosing
     * transitions to animate. Alpha 0.6 dims the screen behind without hiding it. The Unit key
     * means the empty pointer handler is set up once and never restarted.
     */
    internal val `lambda$685082955`: Function3<AnimatedVisibilityScope, Composer, Int, Unit> = composableLambdaInstance(
        685082955,
        false,
        @Composable { _: AnimatedVisibilityScope ->
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f))
                    // Swallows pointer events so the content underneath can't be touched
                    .pointerInput(Unit) {}
            )
        }
    ) as Function3<AnimatedVisibilityScope, Composer, Int, Unit>
}
