/*
 * Holds composable lambdas for three filled Material icons and a button label, each created once
 * as an object property so every caller reuses the same instance.
 */
package renrevik.concise.widgets.todo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Reorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletons {
    /**
     * No content description is set, so accessibility services skip these icons unless the caller
     * labels the control.
     */
    val editIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = null,
        )
    }
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = null,
        )
    }
    val reorderIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Reorder,
            contentDescription = null,
        )
    }
    /**
     * The RowScope receiver lets this lambda fill a Material 3 button's content slot.
     */
    val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }
}
