package renrevik.concise.widgets.todo

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.concise.widgets.todo.model.TodoAppWidgetStatus
import renrevik.image.basic.colorpicker.ColorPickerRow
import renrevik.image.basic.colorpicker.DefaultsColorList
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyListState

@Composable
fun TodoAppWidgetSettingScreen(
    widgetId: Int?,
    navigateUp: () -> Unit,
) {
    val state = rememberTodoAppWidgetSettingState(
        widgetId = widgetId,
    )
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            RenrevikTopBar(
                title = "待办列表小组件",
                navigateUp = navigateUp,
            )
        },
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val lazyListState = rememberLazyListState()
            val reorderableLazyListState = rememberReorderableLazyListState(
                lazyListState = lazyListState,
                onMove = { from, to ->
                    state.todoList.add(
                        index = to.index,
                        element = state.todoList.removeAt(index = from.index),
                    )
                },
            )
            // True only in Dismiss; derivedStateOf means readers recompose only when this boolean
            // flips, not on every status change.
            val canEdit by remember {
                derivedStateOf {
                    state.todoEditStatus == TodoEditStatus.Dismiss
                }
            }
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(weight = 1f),
                state = lazyListState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                val shape = RoundedCornerShape(8.dp)
                // The item key must equal the key given to ReorderableItem below, so the drag
                // state follows the same row as it moves.
                itemsIndexed(
                    items = state.todoList,
                    key = { _, todo ->
                        todo.hashCode()
                    },
                ) { index, todo ->
                    val isEditing = when (val status = state.todoEditStatus) {
                        // Add and Dismiss highlight no row; Edit highlights just the row whose
                        // position equals status.index.
                        TodoEditStatus.Add, TodoEditStatus.Dismiss -> false
                        is TodoEditStatus.Edit -> index == status.index
                    }
                    // Uses the same hashCode key as the list item so the reorder library can match
                    // the dragged row to its lazy list entry.
                    ReorderableItem(
                        state = reorderableLazyListState,
                        key = todo.hashCode(),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(shape = shape)
                                .background(
                                    color = if (isEditing) {
                                        MaterialTheme.colorScheme.primaryContainer
                                    } else {
                                        MaterialTheme.colorScheme.surface
                                    },
                                )
                                .padding(start = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = todo.content,
                                modifier = Modifier.weight(1f),
                                color = Color(todo.textColor),
                            )
                            // Opens the editor for this row by its position; disabled outside
                            // Dismiss, so a second edit cannot start while one is open.
                            IconButton(
                                onClick = {
                                    state.todoEditStatus = TodoEditStatus.Edit(index = index)
                                },
                                enabled = canEdit,
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Edit,
                                    contentDescription = null,
                                )
                            }
                            // Removes by position; since it is disabled while an Edit status holds
                            // an index, no row shifts under the open editor.
                            IconButton(
                                onClick = {
                                    state.delete(index = index)
                                },
                                enabled = canEdit,
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Delete,
                                    contentDescription = null,
                                )
                            }
                            // Drag handle used to reorder the item; like editing and deleting, it is
                            // off while a todo is edited by its index.
                            IconButton(
                                modifier = Modifier.draggableHandle(enabled = canEdit),
                                onClick = {},
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Menu,
                                    contentDescription = null,
                                )
                            }
                        }
                    }
                }
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(shape = shape)
                            .background(
                                color = MaterialTheme.colorScheme.surface,
                            )
                            .clickable {
                                state.todoEditStatus = TodoEditStatus.Add
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = null,
                        )
                    }
                }
            }
            // animateContentSize animates the panel height as it swaps between the editor and the
            // widget button.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = MaterialTheme.colorScheme.surface)
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp)
                    .animateContentSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Picks the bottom panel from the current status; each editor branch sets Dismiss
                // on close, which re-enables the row buttons.
                when (val status = state.todoEditStatus) {
                    TodoEditStatus.Add -> {
                        TodoEditContent(
                            todo = null,
                            onSave = state::edit,
                            onDismiss = {
                                state.todoEditStatus = TodoEditStatus.Dismiss
                            },
                        )
                    }

                    is TodoEditStatus.Edit -> {
                        TodoEditContent(
                            todo = state.todoList[status.index],
                            onSave = {
                                state.edit(todo = it, index = status.index)
                            },
                            onDismiss = {
                                state.todoEditStatus = TodoEditStatus.Dismiss
                            },
                        )
                    }

                    TodoEditStatus.Dismiss -> {
                        if (state.todoList.isNotEmpty()) {
                            Button(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp)
                                    .padding(top = 16.dp),
                                onClick = state::pinOrUpdateWidget,
                            ) {
                                Text(
                                    text = if (state.isConfiguration) {
                                        "更新组件"
                                    } else {
                                        "添加组件"
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    // The confetti overlay sits outside the Scaffold so it covers the whole screen; its callback
    // sets updateSuccess back to false, which removes it.
    if (state.updateSuccess) {
        ConfettiBox(modifier = Modifier.fillMaxSize()) {
            state.updateSuccess = false
        }
    }
}

@Composable
private fun ColumnScope.TodoEditContent(
    todo: TodoAppWidgetStatus.Todo?,
    onSave: (TodoAppWidgetStatus.Todo) -> Unit,
    onDismiss: () -> Unit,
) {
    var content by remember(todo) {
        mutableStateOf(todo?.content.orEmpty())
    }
    // Blank text such as spaces disables the save button.
    val canConfirm by remember(todo) {
        derivedStateOf {
            content.isNotBlank()
        }
    }
    var textColor by remember(todo) {
        mutableStateOf(
            if (todo == null) {
                Color.White
            } else {
                Color(todo.textColor)
            }
        )
    }
    var done by remember(todo) {
        mutableStateOf(
            todo?.done == true,
        )
    }
    OutlinedTextField(
        value = content,
        onValueChange = {
            content = it
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(16.dp),
        textStyle = TextStyle(color = textColor),
    )
    // The picker offers DefaultsColorList in reverse order; the list is rebuilt on each
    // recomposition.
    val colorList = DefaultsColorList.reversed()
    ColorPickerRow(
        value = textColor,
        onValueChange = {
            textColor = it
        },
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        colors = colorList
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        Button(
            modifier = Modifier.weight(1f),
            onClick = onDismiss
        ) {
            Text(
                text = "取消",
            )
        }
        Button(
            modifier = Modifier.weight(1f),
            onClick = {
                onSave(
                    TodoAppWidgetStatus.Todo(
                        content = content,
                        textColor = textColor.toArgb(),
                        done = done,
                    )
                )
                onDismiss()
            },
            enabled = canConfirm
        ) {
            Text(
                text = if (todo == null) {
                    "添加"
                } else {
                    "保存"
                },
            )
        }
    }
}
