/*
 * Navigation Compose turns each @Serializable route into its route string; the objects carry no
 * arguments, while Privacy carries one.
 */
package renrevik.common.fundamental

import kotlinx.serialization.Serializable

/**
 * The routes that renrevik.common.fundamental opens; basicGraph registers their screens.
 */
sealed interface BasicRoutes {
    @Serializable
    data object Splash : BasicRoutes

    @Serializable
    data object Home : BasicRoutes

    @Serializable
    data object Payment : BasicRoutes

    @Serializable
    data class Privacy(val type: PrivacyType) : BasicRoutes

    @Serializable
    data object FakeLogin : BasicRoutes

    @Serializable
    data object Mine : BasicRoutes

    @Serializable
    data object Feedback : BasicRoutes

    @Serializable
    data object About : BasicRoutes

    @Serializable
    data object Login : BasicRoutes

    @Serializable
    data object Register : BasicRoutes

    @Serializable
    data object DeleteAccount : BasicRoutes
}

/**
 * The enum is serializable because Privacy routes carry it as an argument; values are encoded by
 * name, so renaming one changes the route.
 */
@Serializable
enum class PrivacyType {
    Privacy,
    User,
    VIP,
}
