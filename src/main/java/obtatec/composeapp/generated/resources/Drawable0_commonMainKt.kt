@file:OptIn(InternalResourceApi::class)

package obtatec.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix shared by every item path. It is private, so these paths can only be built inside this
 * file. With it, "${MD}drawable/ar.png" resolves to
 * "composeResources/obtatec.composeapp.generated.resources/drawable/ar.png". Changing this value
 * moves every drawable path at once, so it has to keep matching the folder the image files are
 * packaged under, or every entry points at a file that is not there.
 */
private const val MD: String = "composeResources/obtatec.composeapp.generated.resources/"

@delegate:ResourceContentHash(-1847551502)
internal val Res.drawable.ar: DrawableResource by lazy {
      // The lazy block runs once, on the first read of the property, and later reads return that
      // same DrawableResource. Kotlin's default lazy mode is synchronized, so first reads from
      // several threads still produce one instance. The id is "drawable:" followed by the property
      // name, so ids stay distinct as long as the property names do.
      DrawableResource("drawable:ar", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ar.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(2087877988)
internal val Res.drawable.bo: DrawableResource by lazy {
      DrawableResource("drawable:bo", setOf(
        ResourceItem(emptySet(), "${MD}drawable/bo.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1317682202)
internal val Res.drawable.br: DrawableResource by lazy {
      DrawableResource("drawable:br", setOf(
        ResourceItem(emptySet(), "${MD}drawable/br.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(764252902)
internal val Res.drawable.cl: DrawableResource by lazy {
      DrawableResource("drawable:cl", setOf(
        ResourceItem(emptySet(), "${MD}drawable/cl.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1321182671)
internal val Res.drawable.co: DrawableResource by lazy {
      DrawableResource("drawable:co", setOf(
        ResourceItem(emptySet(), "${MD}drawable/co.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(379089144)
internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      // Here the id and the property use an underscore while the file name keeps its hyphen. The
      // path is therefore not derived from the id: renaming the file means editing this path
      // string, and the id can stay as it is.
      DrawableResource("drawable:compose_multiplatform", setOf(
        ResourceItem(emptySet(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-741197930)
internal val Res.drawable.cr: DrawableResource by lazy {
      DrawableResource("drawable:cr", setOf(
        ResourceItem(emptySet(), "${MD}drawable/cr.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(727000088)
internal val Res.drawable.do_republic: DrawableResource by lazy {
      DrawableResource("drawable:do_republic", setOf(
        ResourceItem(emptySet(), "${MD}drawable/do_republic.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(380409037)
internal val Res.drawable.ec: DrawableResource by lazy {
      DrawableResource("drawable:ec", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ec.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-293507385)
internal val Res.drawable.es: DrawableResource by lazy {
      DrawableResource("drawable:es", setOf(
        ResourceItem(emptySet(), "${MD}drawable/es.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-763212104)
internal val Res.drawable.gt: DrawableResource by lazy {
      DrawableResource("drawable:gt", setOf(
        ResourceItem(emptySet(), "${MD}drawable/gt.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1251480509)
internal val Res.drawable.hn: DrawableResource by lazy {
      DrawableResource("drawable:hn", setOf(
        ResourceItem(emptySet(), "${MD}drawable/hn.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1260826201)
internal val Res.drawable.ic_certificated: DrawableResource by lazy {
      DrawableResource("drawable:ic_certificated", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_certificated.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-437277059)
internal val Res.drawable.ic_certificated_add: DrawableResource by lazy {
      DrawableResource("drawable:ic_certificated_add", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_certificated_add.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-570503527)
internal val Res.drawable.ic_claude: DrawableResource by lazy {
      DrawableResource("drawable:ic_claude", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_claude.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1853917149)
internal val Res.drawable.ic_close: DrawableResource by lazy {
      DrawableResource("drawable:ic_close", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_close.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(335886225)
internal val Res.drawable.ic_credits: DrawableResource by lazy {
      DrawableResource("drawable:ic_credits", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_credits.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-590363713)
internal val Res.drawable.ic_deepseek: DrawableResource by lazy {
      DrawableResource("drawable:ic_deepseek", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_deepseek.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1471092100)
internal val Res.drawable.ic_edit: DrawableResource by lazy {
      DrawableResource("drawable:ic_edit", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_edit.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-767220762)
internal val Res.drawable.ic_eye: DrawableResource by lazy {
      DrawableResource("drawable:ic_eye", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_eye.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1497999740)
internal val Res.drawable.ic_gemini: DrawableResource by lazy {
      DrawableResource("drawable:ic_gemini", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_gemini.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-217888765)
internal val Res.drawable.ic_google: DrawableResource by lazy {
      DrawableResource("drawable:ic_google", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_google.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(390114393)
internal val Res.drawable.ic_gpt: DrawableResource by lazy {
      DrawableResource("drawable:ic_gpt", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_gpt.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-843297792)
internal val Res.drawable.ic_grok: DrawableResource by lazy {
      DrawableResource("drawable:ic_grok", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_grok.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-836588262)
internal val Res.drawable.ic_idcard: DrawableResource by lazy {
      DrawableResource("drawable:ic_idcard", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_idcard.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1527439826)
internal val Res.drawable.ic_info: DrawableResource by lazy {
      DrawableResource("drawable:ic_info", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_info.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(977106123)
internal val Res.drawable.ic_launcher_dark: DrawableResource by lazy {
      // Unlike the .png and .xml entries, the two launcher images point at .ico files. The
      // descriptor records only the path, so the extension plays no part until the image is
      // actually loaded.
      DrawableResource("drawable:ic_launcher_dark", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_launcher_dark.ico", -1, -1),
      ))
    }

@delegate:ResourceContentHash(854950094)
internal val Res.drawable.ic_launcher_light: DrawableResource by lazy {
      DrawableResource("drawable:ic_launcher_light", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_launcher_light.ico", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1388723193)
internal val Res.drawable.ic_logout: DrawableResource by lazy {
      DrawableResource("drawable:ic_logout", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_logout.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-507703295)
internal val Res.drawable.ic_lousm: DrawableResource by lazy {
      DrawableResource("drawable:ic_lousm", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_lousm.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1663290028)
internal val Res.drawable.ic_menu: DrawableResource by lazy {
      DrawableResource("drawable:ic_menu", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_menu.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-452267073)
internal val Res.drawable.ic_meta: DrawableResource by lazy {
      DrawableResource("drawable:ic_meta", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_meta.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1538909743)
internal val Res.drawable.ic_save: DrawableResource by lazy {
      DrawableResource("drawable:ic_save", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_save.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-76802585)
internal val Res.drawable.ic_settings: DrawableResource by lazy {
      DrawableResource("drawable:ic_settings", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_settings.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1786346482)
internal val Res.drawable.ic_trash: DrawableResource by lazy {
      DrawableResource("drawable:ic_trash", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_trash.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(509821721)
internal val Res.drawable.ic_user: DrawableResource by lazy {
      DrawableResource("drawable:ic_user", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_user.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1017550841)
internal val Res.drawable.ic_whatsapp: DrawableResource by lazy {
      DrawableResource("drawable:ic_whatsapp", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ic_whatsapp.xml", -1, -1),
      ))
    }

@delegate:ResourceContentHash(2102037522)
internal val Res.drawable.icon3d: DrawableResource by lazy {
      DrawableResource("drawable:icon3d", setOf(
        ResourceItem(emptySet(), "${MD}drawable/icon3d.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(895951700)
internal val Res.drawable.mx: DrawableResource by lazy {
      DrawableResource("drawable:mx", setOf(
        ResourceItem(emptySet(), "${MD}drawable/mx.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-300104952)
internal val Res.drawable.pe: DrawableResource by lazy {
      DrawableResource("drawable:pe", setOf(
        ResourceItem(emptySet(), "${MD}drawable/pe.png", -1, -1),
      ))
    }

/**
 * plan1 to plan6 are six independent entries, and nothing in this file groups or counts them. Code
 * that walks them by number has to build the names itself; for example, "plan" + 3 gives "plan3",
 * a key the collector stores.
 */
@delegate:ResourceContentHash(400564009)
internal val Res.drawable.plan1: DrawableResource by lazy {
      DrawableResource("drawable:plan1", setOf(
        ResourceItem(emptySet(), "${MD}drawable/plan1.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1117071518)
internal val Res.drawable.plan2: DrawableResource by lazy {
      DrawableResource("drawable:plan2", setOf(
        ResourceItem(emptySet(), "${MD}drawable/plan2.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-103572421)
internal val Res.drawable.plan3: DrawableResource by lazy {
      DrawableResource("drawable:plan3", setOf(
        ResourceItem(emptySet(), "${MD}drawable/plan3.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(466894693)
internal val Res.drawable.plan4: DrawableResource by lazy {
      DrawableResource("drawable:plan4", setOf(
        ResourceItem(emptySet(), "${MD}drawable/plan4.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-97506266)
internal val Res.drawable.plan5: DrawableResource by lazy {
      DrawableResource("drawable:plan5", setOf(
        ResourceItem(emptySet(), "${MD}drawable/plan5.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-102568774)
internal val Res.drawable.plan6: DrawableResource by lazy {
      DrawableResource("drawable:plan6", setOf(
        ResourceItem(emptySet(), "${MD}drawable/plan6.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-357173149)
internal val Res.drawable.pr: DrawableResource by lazy {
      DrawableResource("drawable:pr", setOf(
        ResourceItem(emptySet(), "${MD}drawable/pr.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-82893520)
internal val Res.drawable.promo_whatsapp: DrawableResource by lazy {
      DrawableResource("drawable:promo_whatsapp", setOf(
        ResourceItem(emptySet(), "${MD}drawable/promo_whatsapp.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-1203235155)
internal val Res.drawable.promo_youtube: DrawableResource by lazy {
      DrawableResource("drawable:promo_youtube", setOf(
        ResourceItem(emptySet(), "${MD}drawable/promo_youtube.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(935640362)
internal val Res.drawable.py: DrawableResource by lazy {
      DrawableResource("drawable:py", setOf(
        ResourceItem(emptySet(), "${MD}drawable/py.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(641964792)
internal val Res.drawable.sv: DrawableResource by lazy {
      DrawableResource("drawable:sv", setOf(
        ResourceItem(emptySet(), "${MD}drawable/sv.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1477543356)
internal val Res.drawable.tt: DrawableResource by lazy {
      DrawableResource("drawable:tt", setOf(
        ResourceItem(emptySet(), "${MD}drawable/tt.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(-346280701)
internal val Res.drawable.us: DrawableResource by lazy {
      DrawableResource("drawable:us", setOf(
        ResourceItem(emptySet(), "${MD}drawable/us.png", -1, -1),
      ))
    }

@delegate:ResourceContentHash(1304597879)
internal val Res.drawable.uy: DrawableResource by lazy {
      DrawableResource("drawable:uy", setOf(
        ResourceItem(emptySet(), "${MD}drawable/uy.png", -1, -1),
      ))
    }

/**
 * Last property. Its name sorts last, matching the alphabetical order that the collector also
 * follows, but neither the lazy properties nor the map depend on that order.
 */
@delegate:ResourceContentHash(2047792493)
internal val Res.drawable.ve: DrawableResource by lazy {
      DrawableResource("drawable:ve", setOf(
        ResourceItem(emptySet(), "${MD}drawable/ve.png", -1, -1),
      ))
    }

/**
 * Carries the internal API marker, so code that calls it has to opt in as well. It fills a map
 * that the caller passes in instead of returning a new one, so this file's entries are added to
 * whatever the map already holds.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Each put reads the property, so a single call makes all 55 lazy blocks build their
  // descriptors. put replaces any earlier value under the same key; the 55 keys here are all
  // distinct, so a call adds up to 55 entries. Each key is the id without its "drawable:" prefix,
  // for example "ar" for the id "drawable:ar".
  map.put("ar", Res.drawable.ar)
  map.put("bo", Res.drawable.bo)
  map.put("br", Res.drawable.br)
  map.put("cl", Res.drawable.cl)
  map.put("co", Res.drawable.co)
  // The key follows the property name with its underscore, so a lookup by "compose-multiplatform",
  // the file's own spelling, finds nothing.
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("cr", Res.drawable.cr)
  map.put("do_republic", Res.drawable.do_republic)
  map.put("ec", Res.drawable.ec)
  map.put("es", Res.drawable.es)
  map.put("gt", Res.drawable.gt)
  map.put("hn", Res.drawable.hn)
  map.put("ic_certificated", Res.drawable.ic_certificated)
  map.put("ic_certificated_add", Res.drawable.ic_certificated_add)
  map.put("ic_claude", Res.drawable.ic_claude)
  map.put("ic_close", Res.drawable.ic_close)
  map.put("ic_credits", Res.drawable.ic_credits)
  map.put("ic_deepseek", Res.drawable.ic_deepseek)
  map.put("ic_edit", Res.drawable.ic_edit)
  map.put("ic_eye", Res.drawable.ic_eye)
  map.put("ic_gemini", Res.drawable.ic_gemini)
  map.put("ic_google", Res.drawable.ic_google)
  map.put("ic_gpt", Res.drawable.ic_gpt)
  map.put("ic_grok", Res.drawable.ic_grok)
  map.put("ic_idcard", Res.drawable.ic_idcard)
  map.put("ic_info", Res.drawable.ic_info)
  map.put("ic_launcher_dark", Res.drawable.ic_launcher_dark)
  map.put("ic_launcher_light", Res.drawable.ic_launcher_light)
  map.put("ic_logout", Res.drawable.ic_logout)
  map.put("ic_lousm", Res.drawable.ic_lousm)
  map.put("ic_menu", Res.drawable.ic_menu)
  map.put("ic_meta", Res.drawable.ic_meta)
  map.put("ic_save", Res.drawable.ic_save)
  map.put("ic_settings", Res.drawable.ic_settings)
  map.put("ic_trash", Res.drawable.ic_trash)
  map.put("ic_user", Res.drawable.ic_user)
  map.put("ic_whatsapp", Res.drawable.ic_whatsapp)
  map.put("icon3d", Res.drawable.icon3d)
  map.put("mx", Res.drawable.mx)
  map.put("pe", Res.drawable.pe)
  map.put("plan1", Res.drawable.plan1)
  map.put("plan2", Res.drawable.plan2)
  map.put("plan3", Res.drawable.plan3)
  map.put("plan4", Res.drawable.plan4)
  map.put("plan5", Res.drawable.plan5)
  map.put("plan6", Res.drawable.plan6)
  map.put("pr", Res.drawable.pr)
  map.put("promo_whatsapp", Res.drawable.promo_whatsapp)
  map.put("promo_youtube", Res.drawable.promo_youtube)
  map.put("py", Res.drawable.py)
  map.put("sv", Res.drawable.sv)
  map.put("tt", Res.drawable.tt)
  map.put("us", Res.drawable.us)
  map.put("uy", Res.drawable.uy)
  // Last entry. A property declared above but left out of this list would still work through
  // Res.drawable, yet it could not be found by its string key.
  map.put("ve", Res.drawable.ve)
}
