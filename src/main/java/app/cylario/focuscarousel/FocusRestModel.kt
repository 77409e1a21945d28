/*
 * Holds a rest timer's state and texts and derives the seconds to display from a caller-given
 * time.
 */
package app.cylario.focuscarousel

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/** 休息计时的状态与文案 */
data class FocusRestModel(
    val phase: String,        // "running" / "paused"，其余视为未在计时
    val endsAt: Double?,      // running：计时结束的绝对时间戳（毫秒）
    val leftMs: Double?,      // paused：记住的剩余毫秒
    val target: Double,       // 目标秒数
    val resting: String,
    val paused: String,
    val finished: String,
    val pauseHint: String,
    val resumeHint: String,
    val upNextLabel: String,
    val upNext: String,       // 预告
    val figures: String?,     // 可空
) {
    /** 当前应显示的剩余秒数（按给定当前时刻算） */
    fun secondsLeft(nowMs: Long): Int {
        // Running measures to endsAt; paused reuses leftMs; other phases or null fields give 0.
        val left = when (phase) {
            "running" -> (endsAt ?: 0.0) - nowMs
            "paused" -> leftMs ?: 0.0
            else -> 0.0
        }
        // Clamps to 0..target, rounds up: 1500 ms left shows 2.
        return ceil(min(target * 1000.0, max(0.0, left)) / 1000.0).toInt()
    }
}
