/*
 * Double-based wrappers over android.graphics Path and Matrix, plus measuring helpers. Builders
 * convert to Float at the call; transform and boolean helpers return new paths and leave the
 * receiver unchanged. Trimming and flattening walk a path contour by contour with PathMeasure, and
 * windingContains tests points against sampled polygons.
 */
package app.cylario.ranshowreel

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

internal fun Path.m(x: Double, y: Double) = moveTo(x.toFloat(), y.toFloat())

@JvmName("mOf")
internal fun m(path: Path, x: Double, y: Double) = path.m(x, y)

internal fun Path.l(x: Double, y: Double) = lineTo(x.toFloat(), y.toFloat())

@JvmName("lOf")
internal fun l(path: Path, x: Double, y: Double) = path.l(x, y)

internal fun Path.c(x1: Double, y1: Double, x2: Double, y2: Double, x: Double, y: Double) =
    cubicTo(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat(), x.toFloat(), y.toFloat())

@JvmName("cOf")
internal fun c(path: Path, x1: Double, y1: Double, x2: Double, y2: Double, x: Double, y: Double) = path.c(x1, y1, x2, y2, x, y)

internal fun Path.q(cx: Double, cy: Double, x: Double, y: Double) = quadTo(cx.toFloat(), cy.toFloat(), x.toFloat(), y.toFloat())

internal fun rectF(x: Double, y: Double, w: Double, h: Double) = RectF(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat())

internal fun rectPath(x: Double, y: Double, w: Double, h: Double): Path =
    Path().apply { addRect(rectF(x, y, w, h), Path.Direction.CW) }

internal fun ovalPath(x: Double, y: Double, w: Double, h: Double): Path =
    Path().apply { addOval(rectF(x, y, w, h), Path.Direction.CW) }

internal fun discPath(cx: Double, cy: Double, rx: Double, ry: Double = rx): Path =
    ovalPath(cx - rx, cy - ry, rx * 2, ry * 2)

internal fun roundRectPath(x: Double, y: Double, w: Double, h: Double, r: Double): Path =
    Path().apply { addRoundRect(rectF(x, y, w, h), r.toFloat(), r.toFloat(), Path.Direction.CW) }

internal fun polylinePath(points: List<Pt>, close: Boolean = true): Path =
    Path().apply {
        if (points.isEmpty()) return@apply
        m(points[0].x, points[0].y)
        for (i in 1 until points.size) {
            l(points[i].x, points[i].y)
        }
        if (close) close()
    }

internal fun Path.copy(): Path = Path(this)

internal fun Path.offsetBy(dx: Double, dy: Double): Path = Path(this).apply { offset(dx.toFloat(), dy.toFloat()) }

@JvmName("offsetByOf")
internal fun offsetBy(path: Path, dx: Double, dy: Double): Path = path.offsetBy(dx, dy)

internal fun Path.applying(matrix: Matrix): Path = Path(this).apply { transform(matrix) }

@JvmName("applyingOf")
internal fun applying(path: Path, matrix: Matrix): Path = path.applying(matrix)

internal fun affine(a: Double, b: Double, c: Double, d: Double, tx: Double, ty: Double): Matrix =
    Matrix().apply {
        // setValues is row-major, so x' = a·x + c·y + tx and y' = b·x + d·y + ty.
        setValues(floatArrayOf(a.toFloat(), c.toFloat(), tx.toFloat(), b.toFloat(), d.toFloat(), ty.toFloat(), 0f, 0f, 1f))
    }

internal infix fun Path.union(other: Path): Path = Path().apply { op(this@union, other, Path.Op.UNION) }

@JvmName("unionOf")
internal fun union(path: Path, other: Path): Path = path union other

internal infix fun Path.intersect(other: Path): Path = Path().apply { op(this@intersect, other, Path.Op.INTERSECT) }

/**
 * Plain concatenation without a boolean op, so overlaps stay and the fill type decides how they
 * paint.
 */
internal operator fun Path.plus(other: Path): Path = Path(this).apply { addPath(other) }

@JvmName("plusOf")
internal fun plus(path: Path, other: Path): Path = path + other

/** The leading fraction [k] of the path's total length, taken contour by contour. */
internal fun Path.trimmed(k: Double): Path {
    // The budget is a fraction of every contour's length together, measured in a first pass.
    val whole = PathMeasure(this, false)
    var total = 0.0
    do total += whole.length while (whole.nextContour())
    val measure = PathMeasure(this, false)
    val out = Path()
    var budget = total * k
    do {
        val contour = measure.length
        if (budget <= 0) break
        // Each piece starts with its own moveTo; a budget of 150 over contours of 100 and 80 takes
        // all of the first and 50 of the second.
        measure.getSegment(0f, min(contour.toDouble(), budget).toFloat(), out, true)
        budget -= contour
    } while (measure.nextContour())
    return out
}

/**
 * Trims a polyline to the fraction [k] of its length, using the cumulative [lengths] already
 * known for its points instead of measuring a path.
 */
internal fun trimPolyline(points: List<Pt>, lengths: DoubleArray, k: Double): Path {
    val out = Path()
    if (points.isEmpty()) return out
    // lengths[i] is the running length at point i: with lengths [0, 10, 30] and k = 0.5 the budget
    // is 15, so the path reaches point 1 and then a quarter of the way to point 2.
    val budget = lengths.last() * k
    out.m(points[0].x, points[0].y)
    for (i in 1 until points.size) {
        val len = lengths[i]
        if (len > budget) {
            // A zero-length segment gives t = 0 rather than dividing by zero.
            val t = if (len - lengths[i - 1] > 0) (budget - lengths[i - 1]) / (len - lengths[i - 1]) else 0.0
            out.l(mix(points[i - 1].x, points[i].x, t), mix(points[i - 1].y, points[i].y, t))
            break
        }
        out.l(points[i].x, points[i].y)
    }
    return out
}

/** The path as points sampled along each contour, about [step] apart and at least two per contour. */
internal fun Path.flatten(step: Double = 0.25): List<Pt> {
    val measure = PathMeasure(this, false)
    val out = ArrayList<Pt>()
    val pos = FloatArray(2)
    do {
        val length = measure.length
        // At least two samples even for a tiny contour, and the end point itself is not sampled:
        // length 1 with step 0.25 samples 0, 0.25, 0.5 and 0.75.
        val samples = max(2, (length / step).toInt())
        for (i in 0 until samples) {
            measure.getPosTan((i * length / samples).toFloat(), pos, null)
            out.add(Pt(pos[0].toDouble(), pos[1].toDouble()))
        }
    } while (measure.nextContour())
    return out
}

@JvmName("flattenOf")
internal fun flatten(path: Path, step: Double = 0.25): List<Pt> = path.flatten(step)

/** Nonzero winding test of [p] against the closed [polygon]. */
internal fun windingContains(polygon: List<Pt>, p: Pt): Boolean {
    // An empty polygon never enters the loop and so contains nothing.
    var winding = 0
    for (i in polygon.indices) {
        val a = polygon[i]
        val b = polygon[(i + 1) % polygon.size]
        // cross > 0 means p lies left of the edge from a to b.
        val cross = (b.x - a.x) * (p.y - a.y) - (p.x - a.x) * (b.y - a.y)
        // Upward crossings with p on the left add one and downward crossings with p on the right
        // subtract one; the modulo closes the polygon back to its first point.
        if (a.y <= p.y) {
            if (b.y > p.y && cross > 0) winding++
        } else if (b.y <= p.y && cross < 0) winding--
    }
    return winding != 0
}
