/*
 * Makes 90 random pieces once and drives one progress value linearly from 0 to 1 over the run. On
 * every frame each piece is drawn at a position, swing and rotation computed from that single
 * value, and the finish callback runs after the animation completes.
 */
package renrevik.common.basic.widget

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

private const val ConfettiDurationMillis = 2500
private const val ConfettiCount = 90

/**
 * Each piece picks one of these eight colours uniformly.
 */
private val ConfettiColors = listOf(
    Color(0xFFF8130D), Color(0xFFFF7900), Color(0xFFFCF721), Color(0xFF88DD20),
    Color(0xFF07DDC3), Color(0xFF005FFF), Color(0xFFB035F8), Color(0xFFFC50A6)
)

private class ConfettiPiece(random: Random) {
    val startX = random.nextFloat()
    // Start heights above the top edge, so the pieces come in one after another
    val startY = -0.1f - random.nextFloat() * 0.5f
    // At least 1.7 screen heights over the run, so every piece is below the bottom at the end
    val fall = 1.7f + random.nextFloat() * 0.6f
    // The sideways swing is 2 % to 6 % of the box width.
    val sway = 0.02f + random.nextFloat() * 0.04f
    val phase = random.nextFloat() * 2f * PI.toFloat()
    // This is the total turn over the run, between −720 and +720 degrees.
    val spin = (random.nextFloat() - 0.5f) * 1440f
    val color = ConfettiColors[random.nextInt(ConfettiColors.size)]
}

/**
 * Coloured paper pieces fall over the whole box for 2.5 s; then onAnimationFinish is called once.
 * It only draws, so touches go through to what lies below.
 */
@Composable
fun ConfettiBox(
    modifier: Modifier = Modifier,
    onAnimationFinish: () -> Unit
) {
    val currentOnAnimationFinish by rememberUpdatedState(onAnimationFinish)
    // The pieces are remembered, so recomposition keeps the same ones; the time seed makes each
    // box scatter differently.
    val pieces = remember { Random(System.nanoTime()).let { random -> List(ConfettiCount) { ConfettiPiece(random) } } }
    val progress = remember { Animatable(0f) }
    // Keyed on Unit, so the run starts once when the box enters composition and recomposition does
    // not restart it.
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(ConfettiDurationMillis, easing = LinearEasing))
        currentOnAnimationFinish()
    }
    Canvas(modifier = modifier) {
        // Reading the animated value inside the draw block redraws the canvas on each frame.
        val t = progress.value
        val pieceSize = Size(8.dp.toPx(), 14.dp.toPx())
        pieces.forEach { piece ->
            val x = size.width * (piece.startX + piece.sway * sin(piece.phase + t * 6f * PI.toFloat()))
            // For example, startY −0.3 with fall 1.7 reaches 1.4 box heights at t = 1, which is
            // below the bottom.
            val y = size.height * (piece.startY + piece.fall * t)
            val center = Offset(x, y)
            rotate(degrees = piece.spin * t, pivot = center) {
                drawRect(
                    color = piece.color,
                    topLeft = center - Offset(pieceSize.width / 2f, pieceSize.height / 2f),
                    size = pieceSize
                )
            }
        }
    }
}
