/*
 * Wraps child views and, on a long press while the menu is non-empty, floats a GlassDropdown at
 * the press point inside a ComposeView attached to the window's root view. The menu nodes and
 * theme arrive as JSON through setMenu and setTheme, and the current values are handed to the
 * dropdown each time the overlay is built. Every touch passes through a GestureDetector, and the
 * fired flag, reset on each DOWN, decides whether this view takes the rest of the gesture from its
 * children. At most one overlay host exists, because show always dismisses the previous one. A
 * chosen item is reported through onMenuAction with its id.
 */
package app.cylario.glassmenu

import android.content.Context
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.facebook.react.modules.i18nmanager.I18nUtil
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.MapEventDispatcher
import expo.modules.kotlin.views.ExpoView

/** A wrapper View that shows a [GlassDropdown] at the touch point on long-press.
 *
 *  The menu overlay is a native [ComposeView] added to the window ROOT, above all siblings. */
internal class GlassContextMenuView(context: Context, appContext: AppContext) :
    ExpoView(context, appContext) {

    /**
     * Sends a map payload to the JS side; show uses it with a single "id" key.
     */
    internal val onMenuAction by MapEventDispatcher()
    internal var nodes: List<MenuNode> = emptyList()
    internal var theme: GlassTheme = GlassTheme()

    /** Set once a long-press has shown the menu; while true this view claims the touch stream. */
    private var fired = false

    private val detector = GestureDetector(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                if (nodes.isEmpty()) return  // an empty menu does nothing
                // Set before the menu is shown, so the remaining events of this gesture are
                // intercepted.
                fired = true
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                show(x = e.x, y = e.y)
            }
        },
    )

    /** Let content draw past this wrapper's bounds. */
    init {
        clipChildren = false
        clipToPadding = false
    }

    fun setMenu(json: String) {
        // A null parse result leaves the previous nodes in place.
        GlassMenuTree.parse(json)?.let { nodes = it }
    }

    fun setTheme(json: String) {
        theme = GlassTheme.parse(json)
    }

    /**
     * Deliberately empty: this view does not position its children.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = Unit

    // Take the size straight from the measure specs.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(
            View.MeasureSpec.getSize(widthMeasureSpec),
            View.MeasureSpec.getSize(heightMeasureSpec),
        )

    // Feed every touch to the detector; once a long-press has fired, intercept the rest of the stream
    // so children no longer receive it. A new DOWN resets the claim.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Each new gesture starts unclaimed, so children receive touches again.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) fired = false
        detector.onTouchEvent(ev)
        // True only after a long press has fired in the current gesture. Later events then go to
        // this view's onTouchEvent.
        return fired
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        detector.onTouchEvent(ev)
        // A DOWN no child took is claimed too, so the detector also sees the UP that cancels its
        // pending long press.
        return fired || ev.actionMasked == MotionEvent.ACTION_DOWN
    }

    override fun onDetachedFromWindow() {
        // Removes the overlay so it does not stay in the root after this wrapper leaves the
        // window.
        dismiss()
        super.onDetachedFromWindow()
    }

    /** Add a [ComposeView] overlay to the window root at the touch point. */
    private fun show(x: Float, y: Float) {
        dismiss()
        // If the root is not a ViewGroup, nothing is shown.
        val root = rootView as? ViewGroup ?: return

        // OUR coords → window coords, so the host is placed at the touch.
        val wv = IntArray(2); getLocationInWindow(wv)
        // The layout direction is read once when the menu is shown.
        val rtl = I18nUtil.instance.isRTL(context)
        val host = ComposeView(context).apply {
            // A 1×1 host wherever the press happened.
            layoutParams = FrameLayout.LayoutParams(1, 1).apply {
                // Window offset plus local touch. For example, a view at (40, 300) pressed at (10,
                // 20) gives margins of 50 and 320.
                leftMargin = wv[0] + x.toInt()
                topMargin = wv[1] + y.toInt()
            }
            setContent {
                CompositionLocalProvider(
                    LocalLayoutDirection provides
                        if (rtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
                ) {
                    GlassDropdown(
                        expanded = true,
                        nodes = nodes,
                        theme = theme,
                        onDismiss = { dismiss() },
                        onAction = { id -> onMenuAction(mapOf("id" to id)) },
                    )
                }
            }
        }
        // Stored before the view is added, so a later dismiss can find and remove it.
        this.host = host
        root.addView(host)
    }

    internal fun dismiss() {
        val host = host ?: return
        // Cleared first, so repeated dismiss calls return early.
        this.host = null
        // Remove the host on a later frame rather than immediately.
        host.post { (host.parent as? ViewGroup)?.removeView(host) }
    }

    /**
     * Null whenever no overlay is showing.
     */
    private var host: ComposeView? = null
}
