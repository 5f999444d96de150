/*
 * Holds the Res root object. Its nested objects are namespaces for the resource extension
 * properties, and its two helpers prepend the shared resource directory to a relative path. For
 * example, readBytes("font/claphand.otf") reads
 * composeResources/obtatec.composeapp.generated.resources/font/claphand.otf.
 */
@file:OptIn(InternalResourceApi::class)

package obtatec.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  /**
   * This function suspends, so it can only be called from a coroutine or another suspend function.
   */
  @OptIn(ExperimentalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/obtatec.composeapp.generated.resources/" + path)

  @OptIn(ExperimentalResourceApi::class)
  public fun getUri(path: String): String =
      getResourceUri("composeResources/obtatec.composeapp.generated.resources/" + path)
}
