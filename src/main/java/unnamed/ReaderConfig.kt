package unnamed

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import se.synenia.media.reader.activity.SyneniaReaderApplication

/**
 * The reader's device settings.
 */
class ReaderConfig {
    /** Notifications need the runtime permission from Android 13 on. */
    fun hasNotificationsPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(SyneniaReaderApplication.context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
}
