@file:JvmName("NavigationStateKt")

package renrevik.common.fundamental.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.rememberNavController

@Composable
fun rememberNavigationState(): NavigationState {
    val navController = rememberNavController()
    // Unkeyed remember keeps one NavigationState across recompositions, wrapping the remembered
    // controller.
    return remember { NavigationState(navController) }
}
