package together

import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric

/**
 * Robolectric creates no manifest providers: this creates the Compose resources' provider before
 * the app starts, as the system would. Rule order 0, before the app's rule.
 */
fun resourcesContext() = object : ExternalResource() {
    override fun before() {
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
    }
}
