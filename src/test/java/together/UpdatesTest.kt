package together

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import together.update.UpdateJobService

/**
 * Jobs 10-12, against the update-server stand-in's files served at the update_manifest_url
 * setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class UpdatesTest {
    @get:Rule(order = 0)
    val resourcesContext = resourcesContext()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val served = File("stubs/update-server")
    private var server: HttpServer? = null
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) =
        ActivityScenario.launch<MainActivity>(intent).also { launched += it }

    /** Serves stubs/update-server, with [manifest] in place of its update.json. */
    private fun serve(manifest: String = File(served, "update.json").readText()) {
        val url = URL(context.getString(R.string.update_manifest_url))
        server = HttpServer.create(InetSocketAddress(url.host, url.port), 0).apply {
            createContext("/") { exchange ->
                val name = exchange.requestURI.path.substringAfterLast('/')
                val body = if (name == "update.json") manifest.toByteArray() else File(served, name).readBytes()
                exchange.responseHeaders.add("Connection", "close")
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    @After
    fun stop() {
        launched.forEach { it.close() }
        server?.stop(0)
    }

    private fun checkFromProfile(): ActivityScenario<MainActivity> {
        val app = launch()
        rule.onNodeWithContentDescription("профиль").performClick()
        rule.onNodeWithText("проверить обновления").performClick()
        return app
    }

    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun runJob(): UpdateJobService {
        val service = Robolectric.setupService(UpdateJobService::class.java)
        val params = JobParameters::class.java.constructors.single { it.parameterCount == 13 }
            .newInstance(null, null, 1, null, null, null, 0, false, false, false, null, null, null) as JobParameters
        assertTrue(service.onStartJob(params))
        val end = System.currentTimeMillis() + 10_000
        while (!shadowOf(service).isJobFinished && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        assertTrue(shadowOf(service).isJobFinished)
        return service
    }

    @Test
    fun aNewerVersionIsDownloadedAndOfferedAndLaterClosesTheDialog() {
        serve()
        checkFromProfile()
        waitFor("обновление готово")
        assertArrayEquals(File(served, "together-2.apk").readBytes(), File(context.filesDir, "updates/together-2.apk").readBytes())
        rule.onNodeWithText("позже").performClick()
        rule.onNodeWithText("обновление готово").assertDoesNotExist()
    }

    @Test
    fun installOpensSettingsUntilInstallsAreAllowedThenTheInstaller() {
        serve()
        checkFromProfile().onActivity { activity ->
            waitFor("обновление готово")
            rule.onNodeWithText("установить").performClick()
            val settings = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
            assertEquals("package:together.app", settings.intent.dataString)
            rule.onNodeWithText("обновление готово").assertDoesNotExist()

            shadowOf(activity.packageManager).setCanRequestPackageInstalls(true)
            shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
            val installer = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, installer.action)
            assertEquals("content://together.app.updates/updates/together-2.apk", installer.dataString)
            assertTrue(installer.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
    }

    @Test
    fun aCurrentVersionIsUpToDateAndNoServerIsAFailedCheck() {
        serve("""{"versionCode": 1, "apk": "together-1.apk"}""")
        checkFromProfile()
        waitFor("установлена последняя версия.")
        server!!.stop(0)
        rule.onNodeWithText("проверить обновления").performClick()
        waitFor("не удалось проверить обновления. попробуйте ещё раз.")
    }

    @Test
    fun theJobDownloadsAndNotifiesAndTheNotificationOpensTheDialog() {
        serve()
        assertFalse(shadowOf(runJob()).isRescheduleNeeded)
        val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val tap = shadowOf(shadowOf(notifications).allNotifications.single().contentIntent).savedIntent
        assertEquals("together.OPEN_UPDATE", tap.action)
        server!!.stop(0)
        launch(tap)
        waitFor("обновление готово")
    }

    @Test
    fun aFailedJobAsksToBeRescheduled() {
        assertTrue(shadowOf(runJob()).isRescheduleNeeded)
    }

    @Test
    fun theStartSchedulesTheJobAndAsksForNotifications() {
        launch().onActivity { activity ->
            val job = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.single()
            assertEquals(UpdateJobService::class.java.name, job.service.className)
            assertTrue(job.isPeriodic)
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        }
    }
}
