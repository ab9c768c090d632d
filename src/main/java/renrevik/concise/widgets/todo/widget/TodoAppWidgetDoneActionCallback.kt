package renrevik.concise.widgets.todo.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import renrevik.concise.widgets.todo.model.TodoAppWidgetGlanceStateDefinition

class TodoAppWidgetDoneActionCallback : ActionCallback {
    companion object {
        /**
         * The widget sets and this callback reads the parameter through this one shared key.
         */
        val todoIndexKey = ActionParameters.Key<Int>("todo_index")
    }

    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters
    ) {
        val todoIndex = parameters[todoIndexKey] ?: 0
        val glanceState = getAppWidgetState(context, TodoAppWidgetGlanceStateDefinition, glanceId)
        val todos = glanceState.todos.toMutableList()
        // copy keeps the other fields and only inverts done, so false becomes true and true
        // becomes false.
        todos[todoIndex] = todos[todoIndex].copy(done = !todos[todoIndex].done)
        updateAppWidgetState(context, TodoAppWidgetGlanceStateDefinition, glanceId) {
            glanceState.copy(todos)
        }
        // Writing state does not refresh the view by itself, so update re-runs provideGlance with
        // the new state.
        TodoAppWidget.update(context, glanceId)
    }
}
