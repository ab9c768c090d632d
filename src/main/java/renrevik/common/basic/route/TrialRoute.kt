/*
 * Gating code can treat every gated screen the same way: check hasTrial, then call trialed once
 * the trial is spent.
 */
package renrevik.common.basic.route

import android.content.Context

/**
 * A route behind the trial/payment gate: it names itself, keys its trial flag, tells whether its
 * trial is still unused and marks it used.
 */
interface TrialRoute {
    val name: String
    val preferencesKeyName: String

    fun hasTrial(): Boolean

    fun trialed(context: Context)
}
