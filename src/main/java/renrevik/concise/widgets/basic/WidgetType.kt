/*
 * Kinds of widget that configuration activities pass to BasicAppWidgetConfigActivity.
 */
package renrevik.concise.widgets.basic

enum class WidgetType {
    IMAGE, GIF, ANALOG_CLOCK, TEXT_CLOCK, DAYS, TODO, TEXT
}
