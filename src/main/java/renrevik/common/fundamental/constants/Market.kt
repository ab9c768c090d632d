/*
 * Values are serialized by constant name in the app-control and download requests.
 */
package renrevik.common.fundamental.constants

import kotlinx.serialization.Serializable

/**
 * The app store a build is published to; the server answers app control per market.
 */
@Serializable
enum class Market {
    OFFICIAL,
    HUAWEI,
    XIAOMI,
}
