/*
 * Defines the shared star outline by sampling a closed polygon whose radius follows a cosine wave
 * around the centre.
 */
package renrevik.common.basic.widget.custom_slider

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * A soft star of rounded points that fills the smaller side of its box, e.g. the slider thumb and
 * the loading box.
 */
val materialStarShape: Shape = SoftStarShape(points = 8, innerRadiusRatio = 0.82f)

private class SoftStarShape(
    private val points: Int,
    private val innerRadiusRatio: Float
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // Using the smaller side gives a non-square box a centred, evenly round star.
        val radius = size.minDimension / 2f
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        val path = Path()
        // The radius swings smoothly between the inner and the outer radius, once per point, so
        // the points and the valleys between them are both rounded.
        for (step in 0 until SAMPLES) {
            val angle = 2.0 * PI * step / SAMPLES
            // wave is 1 at each point and 0 midway between points: with 8 points, angle 0 gives r
            // = radius and angle π/8 gives r = 0.82 · radius.
            val wave = (1.0 + cos(points * angle)) / 2.0
            val r = radius * (innerRadiusRatio + (1f - innerRadiusRatio) * wave.toFloat())
            // Subtracting π/2 puts the first point straight up.
            val x = centerX + r * cos(angle - PI / 2).toFloat()
            val y = centerY + r * sin(angle - PI / 2).toFloat()
            if (step == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return Outline.Generic(path)
    }
}

/**
 * 144 samples give 18 segments per point when there are 8 points.
 */
private const val SAMPLES = 144
