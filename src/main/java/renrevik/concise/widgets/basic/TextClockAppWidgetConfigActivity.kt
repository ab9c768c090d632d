/*
 * Configuration activity that fixes the shared base to the TEXT_CLOCK type.
 */
package renrevik.concise.widgets.basic

class TextClockAppWidgetConfigActivity : BasicAppWidgetConfigActivity(WidgetType.TEXT_CLOCK)
