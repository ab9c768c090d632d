/*
 * Mirrors app-wide control flags from a preferences DataStore and uses them to decide where
 * navigation to a trial-gated route leads. initialize launches the coroutines: one copies the
 * stored flags into the read-only properties on every store emission, one fetches remote control
 * values once and writes them into the store, and one reports the first launch. Remote values
 * reach the properties only by flowing back through the store, so before the first emission
 * callers see the defaults: payment on, the rest off.
 */
package renrevik.common.fundamental

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavHostController
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import renrevik.common.basic.exception.exceptionMessage
import renrevik.common.basic.logger.RenrevikLogger
import renrevik.common.basic.route.TrialRoute
import renrevik.common.fundamental.constants.Market
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.service.AppService
import renrevik.common.fundamental.service.StatisticsService
import renrevik.common.fundamental.tools.versionCode

object BasicControlManager : CoroutineScope {

    private val logger = RenrevikLogger.logger {}

    var isVip: Boolean = false
        private set
    /**
     * Defaults to true to match the `!= false` rule below, where a missing PAYMENT key counts as
     * on.
     */
    var paymentSwitch: Boolean = true
        private set
    var trialSwitch: Boolean = false
        private set
    var userLogged: Boolean = false
        private set

    fun paymentSwitchFlow(context: Context): Flow<Boolean> =
        context.basicDataStore.data.map { preferences -> preferences[PreferencesKeys.PAYMENT] != false }

    /**
     * Each read builds a fresh SupervisorJob, so coroutines launched here share no parent job;
     * uncaught failures go to the handler, which logs them.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
            logger.error { throwable.exceptionMessage }
        }

    internal fun initialize(context: Context) {
        launch {
            // collectLatest re-runs on every store change, including the edits the other
            // coroutines make, so these fields follow both local and remote updates.
            context.basicDataStore.data.collectLatest { preferences: Preferences ->
                paymentSwitch = preferences[PreferencesKeys.PAYMENT] != false
                isVip = preferences[PreferencesKeys.VIP] == true
                trialSwitch = preferences[PreferencesKeys.TRIAL] == true
                // A stored MOBILE value that is null, empty or whitespace counts as logged out.
                userLogged = !preferences[PreferencesKeys.MOBILE].isNullOrBlank()
            }
        }

        // Runs the remote call once; if appControl throws, the handler logs it and the store keeps
        // its previous values.
        launch {
            flow {
                emit(
                    AppService.appControl(
                        application = context.packageName,
                        market = BuildConfig.MARKET,
                        version = context.versionCode,
                    ),
                )
            }.collect { appControlReply ->
                context.basicDataStore.edit { preferences ->
                    preferences[PreferencesKeys.ADVERTISE] = appControlReply.advertise
                    preferences[PreferencesKeys.PAYMENT] = appControlReply.payment
                    preferences[PreferencesKeys.TRIAL] = appControlReply.trial
                    preferences[PreferencesKeys.SPARE] = appControlReply.spare
                }
            }
        }

        launch {
        }

        // Reports the first launch and clears the flag once the report succeeded.
        launch {
            // A missing FIRST_LAUNCH key counts as a first launch. Since only true passes the
            // filter, distinctUntilChanged lets at most one report through per collection. After
            // an error, catch ends the flow, so no further report is sent until initialize runs
            // again.
            context.basicDataStore.data
                .map { preferences -> preferences[PreferencesKeys.FIRST_LAUNCH] != false }
                .filter { it }
                .distinctUntilChanged()
                .map {
                    StatisticsService.download(
                        application = context.packageName,
                        market = BuildConfig.MARKET,
                    ).success
                }
                .catch {
                    logger.error { it.exceptionMessage }
                }
                .filter { it }
                .collectLatest {
                    context.basicDataStore.edit { preferences ->
                        preferences[PreferencesKeys.FIRST_LAUNCH] = false
                    }
                }
        }
    }

    /**
     * Example: with payment on, no VIP and trial off, a market equal to paymentFakeLoginMarket
     * with no login goes to FakeLogin; otherwise it goes to Payment. With payment off or VIP set,
     * it goes straight to route.
     */
    fun <T : TrialRoute> navigateToTrialRoute(
        navController: NavHostController,
        route: T,
        functionFakeLoginMarket: Market? = null,
        paymentFakeLoginMarket: Market? = null,
    ) = with(navController) {
        // Applies only when payment is off and the market matches, so it takes priority over the
        // VIP check.
        if (BuildConfig.MARKET == functionFakeLoginMarket && paymentSwitch.not() && userLogged.not()) {
            navigate(BasicRoutes.FakeLogin)
        } else if (paymentSwitch && isVip.not()) {
            if (trialSwitch && route.hasTrial()) {
                navigate(route)
                // Runs after navigating, using the controller's context.
                route.trialed(context)
            } else {
                if (BuildConfig.MARKET == paymentFakeLoginMarket && userLogged.not()) {
                    navigate(BasicRoutes.FakeLogin)
                } else {
                    navigate(BasicRoutes.Payment)
                }
            }
        } else {
            navigate(route)
        }
    }

}
