/*
 * Declares one lazily built FontResource for each OTF font file as an extension on Res.font, and a
 * collector that copies all ten into a caller's map keyed by name. Each FontResource is created on
 * its first read and reused after that. The collector reads every property, so calling it builds
 * all ten at once.
 */
@file:OptIn(InternalResourceApi::class)

package obtatec.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix is the same literal that Res.readBytes and Res.getUri prepend, so
 * "${MD}font/claphand.otf" names the same file as Res.getUri("font/claphand.otf").
 */
private const val MD: String = "composeResources/obtatec.composeapp.generated.resources/"

@delegate:ResourceContentHash(-297811100)
internal val Res.font.bebel_black: FontResource by 
    lazy {
        // The id is "font:" plus the property name, while the collector below keys the map by the
        // bare name.
        FontResource(
  			id = "font:bebel_black", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/bebel-black.otf", -1L, -1L),
    		)
		)
   	}

@delegate:ResourceContentHash(1523253138)
internal val Res.font.bebel_bold: FontResource by 
    lazy {
        FontResource(
  			id = "font:bebel_bold", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/bebel-bold.otf", -1L, -1L),
    		)
		)
   	}

@delegate:ResourceContentHash(1324037476)
internal val Res.font.bebel_regular: FontResource by 
    lazy {
        FontResource(
  			id = "font:bebel_regular", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/bebel-regular.otf", -1L, -1L),
    		)
		)
   	}

@delegate:ResourceContentHash(1010734466)
internal val Res.font.claphand: FontResource by 
    lazy {
        FontResource(
  			id = "font:claphand", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/claphand.otf", -1L, -1L),
    		)
		)
   	}

@delegate:ResourceContentHash(-1969792169)
internal val Res.font.drivingaround: FontResource by 
    lazy {
        FontResource(
  			id = "font:drivingaround", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/drivingaround.otf", -1L, -1L),
    		)
		)
   	}

@delegate:ResourceContentHash(49145653)
internal val Res.font.dubikdirt: FontResource by 
    lazy {
        FontResource(
  			id = "font:dubikdirt", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/dubikdirt.otf", -1L, -1L),
    		)
		)
   	}

@delegate:ResourceContentHash(477416751)
internal val Res.font.fredericka: FontResource by 
    lazy {
        FontResource(
  			id = "font:fredericka", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/fredericka.otf", -1L, -1L),
    		)
		)
   	}

@delegate:ResourceContentHash(-1293100209)
internal val Res.font.heybetty: FontResource by 
    lazy {
        FontResource(
  			id = "font:heybetty", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/heybetty.otf", -1L, -1L),
    		)
		)
   	}

/**
 * The file name keeps its underscore, while the bebel fonts map hyphenated file names to
 * underscored properties, so a property name does not always match its file name.
 */
@delegate:ResourceContentHash(590852987)
internal val Res.font.panton_blackcaps: FontResource by 
    lazy {
        FontResource(
  			id = "font:panton_blackcaps", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/panton_blackcaps.otf", -1L, -1L),
    		)
		)
   	}

@delegate:ResourceContentHash(-1537062017)
internal val Res.font.panton_lightcaps: FontResource by 
    lazy {
        FontResource(
  			id = "font:panton_lightcaps", 
    		items = setOf(
        		ResourceItem(emptySet(), "${MD}font/panton_lightcaps.otf", -1L, -1L),
    		)
		)
   	}

/**
 * The collector uses put, so an entry with the same key is replaced; fontResourcesMap passes an
 * empty map, which ends up with ten entries.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("bebel_black", Res.font.bebel_black)
  map.put("bebel_bold", Res.font.bebel_bold)
  map.put("bebel_regular", Res.font.bebel_regular)
  map.put("claphand", Res.font.claphand)
  map.put("drivingaround", Res.font.drivingaround)
  map.put("dubikdirt", Res.font.dubikdirt)
  map.put("fredericka", Res.font.fredericka)
  map.put("heybetty", Res.font.heybetty)
  map.put("panton_blackcaps", Res.font.panton_blackcaps)
  map.put("panton_lightcaps", Res.font.panton_lightcaps)
}
