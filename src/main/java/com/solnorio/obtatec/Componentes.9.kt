/*
 * Turns free-form icon names, such as those stored in data or configuration, into something the UI
 * can draw: either a Material vector icon or a bundled drawable resource from the generated
 * resources. Both resolvers lowercase the name with Kotlin's locale-invariant lowercase() before
 * matching, so matching ignores case but not surrounding whitespace. Each returns null when no key
 * matches, leaving the fallback to the caller. The two sets of keys don't overlap, so any given
 * name resolves in at most one of the two functions.
 */
package com.solnorio.obtatec

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LocalMall
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Loop
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Percent
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Quickreply
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Style
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material.icons.filled.Timer
import androidx.compose.ui.graphics.vector.ImageVector

import org.jetbrains.compose.resources.DrawableResource

import obtatec.composeapp.generated.resources.Res
import obtatec.composeapp.generated.resources.ic_certificated
import obtatec.composeapp.generated.resources.ic_claude
import obtatec.composeapp.generated.resources.ic_credits
import obtatec.composeapp.generated.resources.ic_deepseek
import obtatec.composeapp.generated.resources.ic_gemini
import obtatec.composeapp.generated.resources.ic_gpt
import obtatec.composeapp.generated.resources.ic_grok
import obtatec.composeapp.generated.resources.ic_idcard
import obtatec.composeapp.generated.resources.ic_whatsapp

/**
 * Accepts English keys matching Material icon names, plus Spanish and shorthand aliases, and many
 * aliases share one icon. For example, "tienda" and "localmall" both give LocalMall, and "IA",
 * "bot" and "SmartToy" all lowercase to keys that give SmartToy. Every key in the when is written
 * in lowercase, because the input is lowercased first; a key containing uppercase letters could
 * never match. Input with padding such as " star" or a plural not listed (for example "estrellas")
 * falls through to null. When adding an alias, check that the key isn't already listed, since a
 * when takes the first matching branch.
 */
fun resolverMaterialIcon(nombre: String): ImageVector? =
    when (nombre.lowercase()) {
        "inventory"      -> Icons.Default.Inventory
        "headphones"     -> Icons.Default.Headphones
        "star"           -> Icons.Default.Star
        "supportagent"   -> Icons.Default.SupportAgent
        "share"          -> Icons.Default.Share
        "security"       -> Icons.Default.Security
        "phone"          -> Icons.Default.Phone
        "mail"           -> Icons.Default.Email
        "send"           -> Icons.Default.Send
        "localmall"      -> Icons.Default.LocalMall
        "dashboard"      -> Icons.Default.Dashboard
        "person"         -> Icons.Default.Person
        "palette"        -> Icons.Default.Palette
        "flashon"        -> Icons.Default.FlashOn
        "percent"        -> Icons.Default.Percent
        "quickreply"     -> Icons.Default.Quickreply
        "autostories"    -> Icons.Default.AutoStories
        "smarttoy"       -> Icons.Default.SmartToy
        "lock"          -> Icons.Default.Lock
        "tienda"         -> Icons.Default.LocalMall
        "usuario"        -> Icons.Default.Person
        "paquetes"       -> Icons.Default.Inventory
        "audio"          -> Icons.Default.Headphones
        "seguridad"      -> Icons.Default.Security
        "compartir"      -> Icons.Default.Share
        "estrella"       -> Icons.Default.Star
        "soporte"        -> Icons.Default.SupportAgent
        "informacion"    -> Icons.Default.Info
        "correo"         -> Icons.Default.Email
        "notificacion"   -> Icons.Default.NotificationsActive
        "telefono"       -> Icons.Default.Phone
        "enviar"         -> Icons.Default.Send
        "bloqueo"        -> Icons.Default.Lock
        "descuento"      -> Icons.Default.Percent
        "secuencia"      -> Icons.Default.Quickreply
        "libro"          -> Icons.Default.AutoStories
        "bot"            -> Icons.Default.SmartToy
        "menu"          -> Icons.Default.Dashboard
        "style"         -> Icons.Default.Style
        "group"         -> Icons.Default.Group
        "check"         -> Icons.Default.Check
        "chat"          -> Icons.Default.Chat
        "image"         -> Icons.Default.Image
        "timer"         -> Icons.Default.Timer
        "reloj"         -> Icons.Default.Timer
        "loop"          -> Icons.Default.Loop
        "video"         -> Icons.Default.PlayCircle
        "play"          -> Icons.Default.PlayCircle
        "micro"         -> Icons.Default.Mic
        "mic"           -> Icons.Default.Mic
        "pdf"           -> Icons.Default.PictureAsPdf
        "rayo"          -> Icons.Default.FlashOn
        "nube"          -> Icons.Default.Cloud
        "cloud"         -> Icons.Default.Cloud
        "foto"          -> Icons.Default.Image
        "email"         -> Icons.Default.Email
        "link"          -> Icons.Default.Link
        "usuarios"      -> Icons.Default.Group
        "listo"         -> Icons.Default.Check
        "mensaje"       -> Icons.Default.Chat
        "info"          -> Icons.Default.Info
        "ia"            -> Icons.Default.SmartToy
        else            -> null
    }

/**
 * Comma-separated branches group aliases for one image: "gpt" and "openai" share ic_gpt,
 * "credits", "moneda" and "coin" share ic_credits, and "cert" and "certificated" share
 * ic_certificated. Matching follows the same rule as resolverMaterialIcon, so "OpenAI" lowercases
 * to "openai" and gives ic_gpt. Every result is a key from the generated Res.drawable, so any
 * image added here must also exist under that generated class. Names not listed, including those
 * only known to resolverMaterialIcon such as "cloud", return null.
 */
fun resolverDrawableResource(nombre: String): DrawableResource? =
    when (nombre.lowercase()) {
        "whatsapp"              -> Res.drawable.ic_whatsapp
        "deepseek"              -> Res.drawable.ic_deepseek
        "grok"                  -> Res.drawable.ic_grok
        "claude"                -> Res.drawable.ic_claude
        "gemini"                -> Res.drawable.ic_gemini
        "gpt", "openai"         -> Res.drawable.ic_gpt
        "credits", "moneda", "coin"  -> Res.drawable.ic_credits
        "cert", "certificated"  -> Res.drawable.ic_certificated
        "idcard"                -> Res.drawable.ic_idcard
        else                    -> null
    }
