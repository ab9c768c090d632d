package renrevik.concise.widgets.todo.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalState
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.RadioButton
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.itemsIndexed
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextDecoration
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import renrevik.concise.widgets.R
import renrevik.concise.widgets.todo.model.TodoAppWidgetGlanceStateDefinition
import renrevik.concise.widgets.todo.model.TodoAppWidgetStatus

object TodoAppWidget : GlanceAppWidget() {
    override val stateDefinition: GlanceStateDefinition<*> = TodoAppWidgetGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Content reads state through LocalState during composition instead of loading it here.
        provideContent { 
            TodoAppWidgetContent()
        }
    }
}

/**
 * Color literals are ARGB with full alpha, so the backdrop is opaque.
 */
private val backColor: Color = Color(0xFF372D23)
private val textBackColor: Color = Color(0xFF675B4F)

@Composable
private fun TodoAppWidgetContent() {

    // The cast throws ClassCastException if the state definition ever yields another type.
    val widgetStatus = LocalState.current as TodoAppWidgetStatus

    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(backColor)
    ) {
        LazyColumn(
            modifier = GlanceModifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            val todos = widgetStatus.todos
            itemsIndexed(todos) { index, todo ->
                Column(
                    modifier = GlanceModifier.fillMaxWidth()
                ) {
                    if (index != 0) {
                        Spacer(modifier = GlanceModifier.height(8.dp))
                    }
                    Row(
                        modifier = GlanceModifier
                            .fillMaxWidth()
                            .padding(16.dp)
                            .background(ImageProvider(R.drawable.todo_item_background))
                    ) {
                        // defaultWeight lets the text take the remaining row width, which keeps
                        // the radio button at the end of the row.
                        Text(
                            text = todo.content,
                            modifier = GlanceModifier.defaultWeight(),
                            style = TextStyle(
                                color = ColorProvider(Color(todo.textColor)),
                                fontWeight = FontWeight.Bold,
                                textDecoration = if (todo.done) TextDecoration.LineThrough else null
                            )
                        )
                        RadioButton(
                            checked = todo.done,
                            onClick = actionRunCallback<TodoAppWidgetDoneActionCallback>(
                                parameters = actionParametersOf(
                                    TodoAppWidgetDoneActionCallback.todoIndexKey to index
                                )
                            )
                        )
                    }
                }
            }
        }
    }
}
