/*
 * Builds one name-to-resource map for each resource kind the first time it is read, and exposes
 * each map through an internal extension property on Res. Each map is held in a lazy delegate, so
 * its filling code runs once and every later read returns the same map. Only the drawable and font
 * maps get entries; the string, string array and plural maps stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package obtatec.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(ExperimentalResourceApi::class)
private val drawableResourcesMap: Map<String, DrawableResource> by lazy {
    val map = mutableMapOf<String, DrawableResource>()
    // The map is filled inside the lazy block, so it is handed out as a read-only Map only after
    // every entry is in.
    _collectCommonMainDrawable0Resources(map)
    map
}

@OptIn(ExperimentalResourceApi::class)
internal val Res.allDrawableResources: Map<String, DrawableResource>
    get() = drawableResourcesMap

/**
 * Nothing adds entries here, so Res.allStringResources is always empty and any lookup by name on
 * it returns null.
 */
@OptIn(ExperimentalResourceApi::class)
private val stringResourcesMap: Map<String, StringResource> by lazy {
    val map = mutableMapOf<String, StringResource>()
    map
}

@OptIn(ExperimentalResourceApi::class)
internal val Res.allStringResources: Map<String, StringResource>
    get() = stringResourcesMap

@OptIn(ExperimentalResourceApi::class)
private val stringArrayResourcesMap: Map<String, StringArrayResource> by lazy {
    val map = mutableMapOf<String, StringArrayResource>()
    map
}

@OptIn(ExperimentalResourceApi::class)
internal val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = stringArrayResourcesMap

@OptIn(ExperimentalResourceApi::class)
private val pluralStringResourcesMap: Map<String, PluralStringResource> by lazy {
    val map = mutableMapOf<String, PluralStringResource>()
    map
}

@OptIn(ExperimentalResourceApi::class)
internal val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = pluralStringResourcesMap

@OptIn(ExperimentalResourceApi::class)
private val fontResourcesMap: Map<String, FontResource> by lazy {
    val map = mutableMapOf<String, FontResource>()
    // Keys are the bare font names without the "font:" id prefix, e.g. "claphand" maps to
    // Res.font.claphand.
    _collectCommonMainFont0Resources(map)
    map
}

@OptIn(ExperimentalResourceApi::class)
internal val Res.allFontResources: Map<String, FontResource>
    get() = fontResourcesMap
