/*
 * Fixed build settings: every build reports the official market, and ServiceClient starts from
 * SERVER_URL as its base URL.
 */
package renrevik.common.fundamental

import renrevik.common.fundamental.constants.Market

/**
 * Build settings, as the Android build would generate them: the market of this build and the base
 * URL of the company's server (here the stand-in on this machine).
 */
object BuildConfig {
    val MARKET: Market = Market.OFFICIAL
    const val SERVER_URL: String = "http://127.0.0.1:8765"
}
