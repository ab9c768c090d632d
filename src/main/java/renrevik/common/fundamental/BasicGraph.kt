/*
 * Adds the library's shared screens to the caller's navigation graph. The navigation lambdas are
 * built here and handed to the screens, so the screens never touch the NavHostController directly.
 * The caller must register Home and Payment in the same graph, because Splash and Register
 * navigate to Home.
 */
package renrevik.common.fundamental

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.toRoute
import renrevik.common.fundamental.ui.about.AboutScreen
import renrevik.common.fundamental.ui.account.DeleteAccountScreen
import renrevik.common.fundamental.ui.feedback.FeedbackScreen
import renrevik.common.fundamental.ui.login.FakeLoginDialog
import renrevik.common.fundamental.ui.login.LoginScreen
import renrevik.common.fundamental.ui.mine.MineScreen
import renrevik.common.fundamental.ui.privacy.PrivacyScreen
import renrevik.common.fundamental.ui.register.RegisterScreen
import renrevik.common.fundamental.ui.splash.SplashScreen

/**
 * Registers the BasicRoutes screens other than Home and Payment. iconRes, appNameRes
 * and companyNameRes are the app's icon, name and company name.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun basicGraph(
    navGraphBuilder: NavGraphBuilder,
    iconRes: Int,
    appNameRes: Int,
    companyNameRes: Int,
    wechatAppId: String,
    composeIconContent: @Composable () -> Unit,
    composeCompanyContent: @Composable () -> Unit,
    navController: NavHostController,
) {
    val navigateUp: () -> Unit = { navController.navigateUp() }
    val navigateToPrivacy: (PrivacyType) -> Unit = { navController.navigate(BasicRoutes.Privacy(it)) }
    navGraphBuilder.composable<BasicRoutes.Splash> {
        SplashScreen(
            popUpSplashToHome = {
                navController.navigate(BasicRoutes.Home) {
                    // Removing Splash itself from the back stack means Back on Home leaves the
                    // graph instead of showing the splash again; launchSingleTop avoids a second
                    // Home if one is already on top.
                    popUpTo<BasicRoutes.Splash> { inclusive = true }
                    launchSingleTop = true
                }
            },
            navigateToPrivacy = navigateToPrivacy,
        )
    }
    navGraphBuilder.composable<BasicRoutes.Privacy> {
        PrivacyScreen(
            appNameRes = appNameRes,
            companyNameRes = companyNameRes,
            navigateUp = navigateUp,
            privacy = it.toRoute<BasicRoutes.Privacy>(),
        )
    }
    navGraphBuilder.composable<BasicRoutes.Mine> {
        MineScreen(
            wechatAppId = wechatAppId,
            navigateUp = navigateUp,
            navigateToBasicRoute = { route -> navController.navigate(route) },
        )
    }
    navGraphBuilder.composable<BasicRoutes.Feedback> {
        FeedbackScreen(navigateUp = navigateUp)
    }
    navGraphBuilder.composable<BasicRoutes.About> {
        AboutScreen(
            iconRes = iconRes,
            appNameRes = appNameRes,
            companyNameRes = companyNameRes,
            composeIconContent = composeIconContent,
            composeCompanyContent = composeCompanyContent,
            navigateUp = navigateUp,
        )
    }
    navGraphBuilder.composable<BasicRoutes.Login> {
        LoginScreen(
            navigateUp = navigateUp,
            navigateToRegister = { navController.navigate(BasicRoutes.Register) },
        )
    }
    navGraphBuilder.composable<BasicRoutes.Register> {
        RegisterScreen(
            navigateUp = navigateUp,
            popUpToHome = { navController.popBackStack<BasicRoutes.Home>(inclusive = false) },
            navigateToPrivacy = navigateToPrivacy,
        )
    }
    // Registered as a dialog destination, so it appears over the current screen, which stays
    // underneath.
    navGraphBuilder.dialog<BasicRoutes.FakeLogin> {
        FakeLoginDialog(navigateUp = navigateUp)
    }
    navGraphBuilder.composable<BasicRoutes.DeleteAccount> {
        DeleteAccountScreen(navigateUp = navigateUp)
    }
}
