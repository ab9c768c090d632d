/*
 * Builds the app's navigation host, which starts at the splash route and gives every destination
 * the same slide-and-fade transitions. One remembered NavigationState is passed to the home and
 * payment screens and to the caller's graph additions, so they all share one navigation
 * controller. The payment destination also runs a context-level side effect keyed on the WeChat
 * app id. The basic routes come from basicGraph, and the caller's builder extends the graph last.
 */
package renrevik.common.fundamental

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import renrevik.common.fundamental.navigation.NavigationState
import renrevik.common.fundamental.navigation.rememberNavigationState

/**
 * The last control point's y value is above 1, so the curve can briefly pass its end value before
 * settling, giving the slide a slight overshoot.
 */
private val FancyTransitionEasing = CubicBezierEasing(0.48f, 0.19f, 0.05f, 1.03f)

/**
 * The resource ids, the WeChat app id and the two content slots only pass through to basicGraph,
 * while homeScreen and paymentScreen receive the shared navigation state.
 */
@Composable
public fun FundamentalNavHost(
    modifier: Modifier = Modifier,
    iconRes: Int,
    appNameRes: Int,
    companyNameRes: Int,
    wechatAppId: String,
    composeIconContent: @Composable () -> Unit,
    composeCompanyContent: @Composable () -> Unit,
    homeScreen: @Composable (NavigationState) -> Unit,
    paymentScreen: @Composable (NavigationState) -> Unit,
    builder: NavGraphBuilder.(NavigationState) -> Unit,
) {
    // Remembered so the same state survives recomposition, and every screen navigates through one
    // controller.
    val fundamentalNavState = rememberNavigationState()
    val navController = fundamentalNavState.navController()
    // A forward move slides the new screen in from a quarter width to the right while the old one
    // leaves a quarter to the left, and pop reverses both directions; at 1080 px wide the offset
    // is 270 px. Each fade runs from 100 ms to 400 ms, so it finishes before the 600 ms slide.
    NavHost(
        navController = navController,
        startDestination = BasicRoutes.Splash,
        modifier = modifier,
        enterTransition = {
            slideInHorizontally(
                animationSpec = tween(
                    durationMillis = 600,
                    easing = FancyTransitionEasing,
                ),
                initialOffsetX = { it / 4 },
            ) + fadeIn(
                animationSpec = tween(durationMillis = 300, delayMillis = 100),
                initialAlpha = 0f,
            )
        },
        exitTransition = {
            slideOutHorizontally(
                animationSpec = tween(
                    durationMillis = 600,
                    easing = FancyTransitionEasing,
                ),
                targetOffsetX = { -it / 4 },
            ) + fadeOut(
                animationSpec = tween(durationMillis = 300, delayMillis = 100),
                targetAlpha = 0f,
            )
        },
        popEnterTransition = {
            slideInHorizontally(
                animationSpec = tween(
                    durationMillis = 600,
                    easing = FancyTransitionEasing,
                ),
                initialOffsetX = { -it / 4 },
            ) + fadeIn(
                animationSpec = tween(durationMillis = 300, delayMillis = 100),
                initialAlpha = 0f,
            )
        },
        popExitTransition = {
            slideOutHorizontally(
                animationSpec = tween(
                    durationMillis = 600,
                    easing = FancyTransitionEasing,
                ),
                targetOffsetX = { it / 4 },
            ) + fadeOut(
                animationSpec = tween(durationMillis = 300, delayMillis = 100),
                targetAlpha = 0f,
            )
        },
    ) {
        composable<BasicRoutes.Home> {
            homeScreen(fundamentalNavState)
        }
        composable<BasicRoutes.Payment> {
            // Read during composition because the LaunchedEffect block is not composable and
            // cannot read LocalContext itself.
            val context = LocalContext.current
            // Re-run the payment setup whenever the WeChat app id changes
            LaunchedEffect(wechatAppId) {
                context.paymentEffect(wechatAppId)
            }
            paymentScreen(fundamentalNavState)
        }
        // The builder is passed explicitly because basicGraph is called as a plain function rather
        // than as an extension on this scope.
        basicGraph(
            navGraphBuilder = this,
            iconRes = iconRes,
            appNameRes = appNameRes,
            companyNameRes = companyNameRes,
            wechatAppId = wechatAppId,
            composeIconContent = composeIconContent,
            composeCompanyContent = composeCompanyContent,
            navController = fundamentalNavState.navController(),
        )
        // Runs after the built-in routes, so the caller's destinations are added last.
        builder(fundamentalNavState)
    }
}
