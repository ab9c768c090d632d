/*
 * Renders a home-screen widget with Jetpack Glance that shows a day count, an optional name and a
 * date over a background drawn as a bitmap. DaysAppWidget supplies its state definition and hands
 * rendering to DaysAppWidgetContent. That composable reads the widget state as DaysAppWidgetData
 * and converts the widget's dp size to pixels. It then paints a background bitmap of that size
 * from the state's colors and centers the texts in a column on top of it.
 */
package renrevik.concise.widgets.days.widget

import android.content.Context
import android.util.TypedValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.LinearGradientShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.LocalState
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import kotlin.math.roundToInt
import renrevik.concise.widgets.days.model.DaysAppWidgetData
import renrevik.concise.widgets.days.model.DaysAppWidgetGlanceStateDefinition

object DaysAppWidget : GlanceAppWidget()
{
    /**
     * Glance loads the state through this definition, so LocalState in the content is expected to
     * hold DaysAppWidgetData.
     */
    override val stateDefinition: GlanceStateDefinition<*> get() = DaysAppWidgetGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId)
    {
        provideContent()
        {
            DaysAppWidgetContent()
        }
    }
}

@Composable
internal fun DaysAppWidgetContent()
{
    val context = LocalContext.current
    val size = LocalSize.current
    // The cast requires the state definition to produce DaysAppWidgetData; any other type throws
    // here.
    val state = LocalState.current as DaysAppWidgetData

    // The bitmap is sized in physical pixels so it matches the widget at screen density; for
    // example, 100 dp at density 2.75 gives 275 px.
    val w = context.dipToPixels(size.width.value).roundToInt()
    val h = context.dipToPixels(size.height.value).roundToInt()
    val bitmap = drawBackBitmap(w, h,
        state.backColors.map { Color(it) })

    Column(
        modifier = GlanceModifier.fillMaxSize().background(bitmap),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
        Text( state.distanceDays.toString(),
            style = TextStyle(
                color = ColorProvider( Color(state.daysTextColor)),
                fontSize = state.daysTextSize.sp,
                fontWeight = FontWeight.Bold,
            ))
        // An empty name drops its line entirely, while the count and date text always show.
        if (state.nameText.isNotEmpty())
            Text(state.nameText,
            style = TextStyle(color = ColorProvider( Color(state.nameTextColor)) ) )
        // The date reuses the name's text color and takes the default text size.
        Text(state.dateText,
            style = TextStyle(color = ColorProvider( Color(state.nameTextColor)) ) )
    }
}

fun Context.dipToPixels(dipValue: Float): Float
{
    // For DIP units this scales the value by the display density from the current resources.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dipValue, resources.displayMetrics)
}

// One color fills solid, two form a horizontal gradient, more form a diagonal one.
private fun drawBackBitmap(width: Int, height: Int, colors: List<Color>): ImageProvider
{
    val imageBitmap = ImageBitmap(width, height)
    val canvas = Canvas(imageBitmap)
    val fWidth = width.toFloat()
    val fHeight = height.toFloat()
    val paint = Paint()

    // With no colors the paint stays transparent, so the widget background shows nothing.
    if (colors.isEmpty())
        paint.color = Color.Transparent
    else if (colors.count() == 1)
        paint.color = colors.first()
    else if (colors.count() == 2)
        // Both points sit at mid-height, so the colors run from the left edge to the right edge.
        paint.shader = LinearGradientShader(
            from = Offset(0f, imageBitmap.height / 2f),
            to = Offset(fWidth, fHeight / 2f), colors = colors)
    else
        paint.shader = LinearGradientShader(
            from = Offset.Zero, to = Offset(fWidth, fHeight), colors = colors)
    // One rectangle covers the whole bitmap, whichever fill the paint received above.
    canvas.drawRect(0f, 0f, fWidth, fHeight, paint)
    return ImageProvider(imageBitmap.asAndroidBitmap())
}
