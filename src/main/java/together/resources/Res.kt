/*
 * Root of the generated resources: the nested objects only act as receivers for extension
 * properties, and the functions reach raw files.
 */
package together.resources

import java.net.URISyntaxException
import kotlin.jvm.Throws
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.MissingResourceException
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {

  object drawable

  object font

  object string

  object array

  object plurals

  /**
   * Both functions prepend the package prefix, so pass a relative path such as
   * "drawable/tab_map.png".
   */
  @ExperimentalResourceApi
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/together.resources/" + path)

  @ExperimentalResourceApi
  @Throws(URISyntaxException::class, MissingResourceException::class)
  fun getUri(path: String): String =
    getResourceUri("composeResources/together.resources/" + path)
}
