package renrevik.concise.widgets.todo.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlinx.serialization.Serializable

@Serializable
data class TodoAppWidgetStatus(
    val todos: List<Todo> = emptyList()
) {
    @Serializable
    data class Todo(
        val content: String,
        val textColor: Int = Color.White.toArgb(),
        val done: Boolean = false
    )
}
