/*
 * Defines the set of widget routes, each a serializable data class carrying an optional widgetId
 * plus a fixed name and preferences key. Both trial checks are forwarded to
 * ConciseWidgetsTrialManager with the route itself.
 */
package renrevik.concise.widgets

import android.content.Context
import kotlinx.serialization.Serializable
import renrevik.common.basic.route.TrialRoute

/**
 * Being sealed, the seven nested classes are the only implementations, so a when over this type
 * can be exhaustive.
 */
sealed interface ConciseWidgetsRoutes : TrialRoute {
	@Serializable
	data class Days(
		val widgetId: Int? = null
	) : ConciseWidgetsRoutes {
		override val name = "倒数日"
		override val preferencesKeyName = "concise_widgets_days"
	}

	@Serializable
	data class Image(
		val widgetId: Int? = null
	) : ConciseWidgetsRoutes {
		override val name = "图片"
		override val preferencesKeyName = "concise_widgets_image"
	}

	/**
	 * Gif is the only route with a second argument; both default to null, so Gif() with no
	 * arguments is valid.
	 */
	@Serializable
	data class Gif(
		val widgetId: Int? = null,
		val gifDrawableResId: Int? = null
	) : ConciseWidgetsRoutes {
		override val name = "Gif"
		override val preferencesKeyName = "concise_widgets_gif"
	}

	@Serializable
	data class Todo(
		val widgetId: Int? = null
	) : ConciseWidgetsRoutes {
		override val name = "待办列表"
		override val preferencesKeyName = "concise_widgets_todo"
	}

	@Serializable
	data class Text(
		val widgetId: Int? = null
	) : ConciseWidgetsRoutes {
		override val name = "文案"
		override val preferencesKeyName = "concise_widgets_text"
	}

	@Serializable
	data class AnalogClock(
		val widgetId: Int? = null
	) : ConciseWidgetsRoutes {
		override val name = "模拟时钟"
		override val preferencesKeyName = "concise_widgets_analog_clock"
	}

	@Serializable
	data class TextClock(
		val widgetId: Int? = null
	) : ConciseWidgetsRoutes {
		override val name = "数字时钟"
		override val preferencesKeyName = "concise_widgets_text_clock"
	}

	/**
	 * Passes this, so the manager receives the concrete subtype together with its argument values.
	 */
	override fun hasTrial(): Boolean =
		ConciseWidgetsTrialManager.hasTrial(this)

	override fun trialed(context: Context) =
		ConciseWidgetsTrialManager.trialed(context, this)
}
