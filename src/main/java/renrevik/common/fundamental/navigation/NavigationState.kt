/*
 * Wraps a NavHostController so screens can go back, navigate to a route, or send a trial route
 * through BasicControlManager. As a RememberObserver, it creates an IO coroutine scope when
 * Compose remembers it and cancels that scope when it is forgotten or abandoned.
 * rememberNavigationState builds it once per call site.
 */
package renrevik.common.fundamental.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import renrevik.common.basic.route.TrialRoute
import renrevik.common.fundamental.BasicControlManager
import renrevik.common.fundamental.constants.Market

/**
 * A class to hold NavHost.
 */

class NavigationState(private val navController: NavHostController) : RememberObserver {
    /**
     * Null before onRemembered and after forget or abandon, so a later remember creates a fresh
     * scope.
     */
    private var rememberScope: CoroutineScope? = null

    fun navController(): NavHostController = navController

    override fun onAbandoned() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onForgotten() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onRemembered() {
        // A repeated onRemembered keeps the existing scope instead of replacing it.
        if (rememberScope != null) return

        rememberScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    fun navigateUp() {
        navController.navigateUp()
    }

    fun <T : Any> navigate(route: T) {
        navController.navigate(route)
    }

    fun navigateWithTrial(
        route: TrialRoute,
        functionFakeLoginMarket: Market? = null,
        paymentFakeLoginMarket: Market? = null,
    ) {
        BasicControlManager.navigateToTrialRoute(
            navController,
            route,
            functionFakeLoginMarket = functionFakeLoginMarket,
            paymentFakeLoginMarket = paymentFakeLoginMarket,
        )
    }
}

@Composable
fun rememberNavigationState(): NavigationState {
    val navController = rememberNavController()
    // With no keys, remember builds the wrapper once and keeps it across recompositions.
    return remember { NavigationState(navController) }
}
