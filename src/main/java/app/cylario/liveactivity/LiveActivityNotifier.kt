/*
 * Shows the live activity as a notification and finds out whether one is already showing. Every
 * notification goes through builder(), which creates the channel first and stores a session key in
 * the extras. activeKey reads that key back from the notifications currently posted, so callers
 * can tell whether the notification with a given id already belongs to their session. post and
 * cancel work by id only, so each kind of live activity keeps one fixed id and a new post replaces
 * the old one.
 */
package app.cylario.liveactivity

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * The live-activity surface on Android: ongoing, local, silent
 * notifications on one low-importance channel, each tagged with the
 * key of the session it shows.
 */
object LiveActivityNotifier {
    /**
     * Fixed ids: posting again under the same id replaces the shown notification rather than
     * adding a second one.
     */
    const val REST_ID = 7101
    const val WALK_ID = 7102

    private const val CHANNEL_ID = "cylario_live_workout"

    /**
     * Extras key that builder writes and activeKey reads; both must use the same key.
     */
    private const val EXTRA_KEY = "cylario.liveActivityKey"

    /** Whether notifications may be shown at all. */
    fun isEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /** An ongoing, silent builder that opens the app on tap and carries
     * [key] in its extras. */
    fun builder(context: Context, key: String): NotificationCompat.Builder {
        // The channel must exist before a notification can be posted on it, so the builder makes
        // sure of it every time.
        ensureChannel(context)
        // This can be null, for example when the package has no launcher activity; the
        // notification then has no tap action.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val tap = launch?.let {
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent, and building a new one refreshes it. FLAG_IMMUTABLE is required when
            // targeting Android 12 and later.
            PendingIntent.getActivity(context, 0, it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_live_activity)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSilent(true)
            .setLocalOnly(true)
            .setShowWhen(false)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(tap)
            .addExtras(Bundle().apply { putString(EXTRA_KEY, key) })
    }

    /** Posts [notification] when notifications are enabled; failures are ignored. */
    fun post(context: Context, id: Int, notification: Notification) {
        // When notifications are disabled, the post is skipped without any error, so callers
        // cannot tell it was dropped.
        if (!isEnabled(context)) return
        // Errors from notify(), such as a SecurityException when the permission is missing, are
        // swallowed.
        runCatching { NotificationManagerCompat.from(context).notify(id, notification) }
    }

    /** Removes the notification outright. */
    fun cancel(context: Context, id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }

    /** The session key a live notification with [id] carries, or null when
     * none is showing. */
    fun activeKey(context: Context, id: Int): String? {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as? NotificationManager ?: return null
        // Matches by id only, not by tag, so any notification of this app posted under the id
        // counts.
        val ours = manager.activeNotifications.firstOrNull {
            it.id == id && it.packageName == context.packageName
        } ?: return null

        // Returns null when the notification has no key in its extras, so callers see it as "not
        // ours".
        return ours.notification?.extras?.getString(EXTRA_KEY)
    }

    private fun ensureChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE)
            as NotificationManager
        // The channel is created once; after that its settings are left untouched, including any
        // changes the user made.
        if (manager.getNotificationChannel(CHANNEL_ID) != null) return

        // LOW shows in the shade and on the lock screen without sound or
        // heads-up interruption.
        val channel = NotificationChannel(
            CHANNEL_ID, "אימון פעיל", NotificationManager.IMPORTANCE_LOW,
        )
        // Ongoing progress is not worth a badge count on the launcher icon.
        channel.setShowBadge(false)
        manager.createNotificationChannel(channel)
    }
}
