/*
 * Hosts the app's Compose screen and drives its self-update flow. onCreate restores the saved
 * appearance style and matches the system bars to it. It hands TogetherApp a setter that saves new
 * styles, a settings block with the manual update button and its result text, and a dialog shown
 * while readyUpdate is set. onResume and onNewIntent call offerUpdate, which offers the APK from
 * readyApk or, when opened with the open-update action, starts a forced check. If the
 * unknown-sources permission is missing, install sends the user to settings, and allowInstall
 * retries on return.
 */
package together

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import together.ui.SquircleShape
import together.update.AppUpdates

class MainActivity : ComponentActivity() {
    /**
     * Created on first access, which in this class never happens before onCreate.
     */
    private val updates: AppUpdates by lazy { AppUpdates(this) }

    // The downloaded APK waiting for the user's answer. lastOfferedUpdate
    // stops plain resumes from offering the same file again.
    private var readyUpdate: File? by mutableStateOf(null)
    /**
     * Plain field, not Compose state, because no UI reads it; only offerUpdate and checkForUpdate
     * compare or set it.
     */
    private var lastOfferedUpdate: File? = null
    /**
     * True while checkForUpdate's coroutine runs, which disables the button and swaps its label.
     */
    private var checkingUpdate by mutableStateOf(false)

    // Result of the last manual check, shown under the button. Cleared when a
    // new check starts.
    private var updateMessage: String? by mutableStateOf(null)

    /**
     * On return from the unknown-sources screen, installs only if the permission is now granted.
     * It reads readyApk() again because the File given to install is not kept.
     */
    private val allowInstall = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls()) {
            updates.readyApk()?.let(::install)
        }
    }

    /**
     * Registered as a field so the launcher exists before the activity starts, as the Activity
     * Result API requires.
     */
    private val allowNotifications = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* Updates remain usable in-app either way */ }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences = getSharedPreferences("appearance", Context.MODE_PRIVATE)
        // getString is typed nullable even with a default, so the elvis repeats "blue-light" to
        // get a non-null String.
        val initialStyle = preferences.getString("style", "blue-light") ?: "blue-light"
        // Held in Compose state so changing it through the setter below recomposes the content.
        val style = mutableStateOf(initialStyle)

        setContent {
            // "blue-dark" gives true and "blue-light" gives false, so switching between two dark
            // styles does not rerun the effect.
            val darkBars = style.value.endsWith("-dark")
            // Rerun only when the Boolean above changes.
            LaunchedEffect(darkBars) {
                val barStyle = if (style.value.endsWith("-dark")) {
                    SystemBarStyle.dark(Color.TRANSPARENT)
                } else {
                    SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT)
                }
                // The same transparent style is applied to both the status and navigation bars.
                enableEdgeToEdge(barStyle, barStyle)
            }
            TogetherApp(
                TogetherRoot,
                style.value,
                {
                    style.value = it
                    // The in-memory state changes first, so the UI updates at once while apply()
                    // writes to disk in the background.
                    preferences.edit().putString("style", it).apply()
                },
        {
            Text(
                "обновления",
                style = MaterialTheme.typography.titleMedium
            )
            OutlinedButton(
                onClick = { checkForUpdate() },
                enabled = updates.enabled && !checkingUpdate,
                shape = SquircleShape(18.dp)
            ) {
                Text(if (checkingUpdate) "проверяем обновления…" else "проверить обновления")
            }
            (if (updates.enabled) updateMessage else "канал обновлений не настроен.")
                ?.let {
                    Text(
                        it,
                        // Announce the result when it appears (TalkBack)
                        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
        },
        {
            // Every button and dismissal clears readyUpdate. lastOfferedUpdate then keeps a plain
            // resume from reopening the dialog for the same file.
            readyUpdate?.let { apk ->
                AlertDialog(
                    // System Back and scrim tap behave exactly like the
                    // dismiss button.
                    onDismissRequest = { readyUpdate = null },
                    title = { Text("обновление готово") },
                    text = { Text("скачана новая версия. установить?") },
                    confirmButton = {
                        TextButton(
                            onClick = { readyUpdate = null; install(apk) },
                            shape = SquircleShape(14.dp)
                        ) { Text("установить") }
                    },
                    dismissButton = {
                        TextButton(
                            onClick = { readyUpdate = null },
                            shape = SquircleShape(14.dp)
                        ) { Text("позже") }
                    },
                    shape = SquircleShape(24.dp)
                )
            }
        }
            )
        }

        // Runs on every onCreate, including recreation after a configuration change.
        updates.schedule()
        if (updates.shouldRequestNotifications()) {
            allowNotifications.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onResume() {
        super.onResume()
        // When a new intent arrives, onNewIntent runs before this. Its offerUpdate already cleared
        // the action, so this call sees false and does not repeat the forced check.
        offerUpdate(intent?.action == "together.OPEN_UPDATE")
    }

    /** Offers a ready update again when a new intent arrives, e.g. the
     *  open-update action. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that offerUpdate, and the following onResume, read the new
        // action.
        setIntent(intent)
        offerUpdate(intent.action == "together.OPEN_UPDATE")
    }

    /** Forces a check and download, offering the APK if one is found. */
    private fun checkForUpdate(fromNotification: Boolean = false) {
        // Cheap re-entrancy guard before the check runs — a second tap while
        // one is in flight does nothing.
        if (checkingUpdate || !updates.enabled) return
        // Set before launching, so a second tap in the same frame hits the guard above.
        checkingUpdate = true
        updateMessage = null
        lifecycleScope.launch {
            try {
                // A forced check returns null only when no newer version exists; failures throw
                // and land in the catch below.
                val apk = updates.checkAndDownload(force = true)
                if (apk == null) {
                    // forced check: null means already up to date
                    val message = "установлена последняя версия."
                    updateMessage = message
                    if (fromNotification) {
                        Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    // Marks the file as offered so the next onResume does not reopen the dialog
                    // for it.
                    lastOfferedUpdate = apk
                    readyUpdate = apk
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling lifecycleScope on destroy is not reported as a
                // failed check.
                throw e
            } catch (e: Exception) {
                Log.w("TogetherUpdates", "Manual update check failed", e)
                val message = "не удалось проверить обновления. попробуйте ещё раз."
                updateMessage = message
                // Manual taps show the message inline; a notification tap
                // also gets a Toast.
                if (fromNotification) {
                    Toast.makeText(
                        this@MainActivity,
                        message,
                        Toast.LENGTH_LONG
                    ).show()
                }
            } finally {
                // Also runs on cancellation, so the button is never left disabled.
                checkingUpdate = false
            }
        }
    }

    private fun offerUpdate(fromNotification: Boolean) {
        // Consumes the action so the notification request is handled only once.
        if (fromNotification) intent?.action = null
        val apk = updates.readyApk()
        if (apk == null) {
            // With nothing downloaded, only a notification open starts a forced check; plain
            // resumes stay silent.
            if (fromNotification) checkForUpdate(fromNotification = true)
        } else if (fromNotification || apk != lastOfferedUpdate) {
            lastOfferedUpdate = apk
            readyUpdate = apk
        }
    }

    private fun install(apk: File) {
        try {
            // Below API 26 there is no per-app install permission to check, so the code goes
            // straight to the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !packageManager.canRequestPackageInstalls()
            ) {
                val settings = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.fromParts("package", packageName, null)
                )
                // Stops here; the install continues in the allowInstall callback if the user
                // grants permission.
                allowInstall.launch(settings)
                return
            }
            // startActivity throws ActivityNotFoundException when nothing handles the intent,
            // which the catch turns into a Toast.
            startActivity(updates.installerIntent(apk))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this,
                "системный установщик недоступен",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
