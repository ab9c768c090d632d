/*
 * Registers the widget settings screens as type-safe destinations in a Navigation Compose graph.
 * Each destination rebuilds its route object from the back stack entry and passes that route's
 * widget id into the matching screen. The GIF screen also gets a drawable resource id. Every
 * screen gets the same navigateUp callback.
 */
package renrevik.concise.widgets

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import renrevik.concise.widgets.clock.analog.AnalogClockAppWidgetSettingScreen
import renrevik.concise.widgets.clock.text.TextClockAppWidgetSettingScreen
import renrevik.concise.widgets.days.DaysAppWidgetSettingScreen
import renrevik.concise.widgets.gif.GifAppWidgetSettingScreen
import renrevik.concise.widgets.image.ImageAppWidgetSettingScreen
import renrevik.concise.widgets.text.TextAppWidgetSettingScreen
import renrevik.concise.widgets.todo.TodoAppWidgetSettingScreen

/**
 * This is an extension on NavGraphBuilder, so it is called inside a NavHost graph builder.
 * defaultRequestPermissions defaults to true and only the image screen receives it.
 */
fun NavGraphBuilder.conciseWidgetsGraph(
    defaultRequestPermissions: Boolean = true,
    navigateUp: () -> Unit,
) {
    composable<ConciseWidgetsRoutes.Image> {
        // toRoute rebuilds the Image route object from the entry's stored arguments, so widgetId
        // holds whatever value the caller navigated with.
        val arguments = it.toRoute<ConciseWidgetsRoutes.Image>()
        ImageAppWidgetSettingScreen(
            defaultRequestPermissions = defaultRequestPermissions,
            widgetId = arguments.widgetId,
            navigateUp = navigateUp,
        )
    }
    composable<ConciseWidgetsRoutes.Gif> {
        val arguments = it.toRoute<ConciseWidgetsRoutes.Gif>()
        // The GIF drawable comes from the route, so the code that navigates here chooses which
        // animation the screen shows.
        GifAppWidgetSettingScreen(
            appWidgetId = arguments.widgetId,
            gifDrawableResId = arguments.gifDrawableResId,
            navigateUp = navigateUp
        )
    }
    composable<ConciseWidgetsRoutes.AnalogClock> {
        val arguments = it.toRoute<ConciseWidgetsRoutes.AnalogClock>()
        AnalogClockAppWidgetSettingScreen(
            appWidgetId = arguments.widgetId,
            navigateUp = navigateUp
        )
    }
    composable<ConciseWidgetsRoutes.TextClock> {
        val arguments = it.toRoute<ConciseWidgetsRoutes.TextClock>()
        TextClockAppWidgetSettingScreen(
            appWidgetId = arguments.widgetId,
            navigateUp = navigateUp
        )
    }
    composable<ConciseWidgetsRoutes.Days> {
        val arguments = it.toRoute<ConciseWidgetsRoutes.Days>()
        DaysAppWidgetSettingScreen(
            appWidgetId = arguments.widgetId,
            navigateUp = navigateUp
        )
    }
    composable<ConciseWidgetsRoutes.Todo> {
        val arguments = it.toRoute<ConciseWidgetsRoutes.Todo>()
        TodoAppWidgetSettingScreen(
            widgetId = arguments.widgetId,
            navigateUp = navigateUp
        )
    }
    composable<ConciseWidgetsRoutes.Text> {
        val arguments = it.toRoute<ConciseWidgetsRoutes.Text>()
        TextAppWidgetSettingScreen(
            appWidgetId = arguments.widgetId,
            navigateUp = navigateUp
        )
    }
}
