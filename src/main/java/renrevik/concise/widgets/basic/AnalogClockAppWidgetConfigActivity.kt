/*
 * Subclass that pins the forwarded widget type to the analog clock.
 */
package renrevik.concise.widgets.basic

class AnalogClockAppWidgetConfigActivity() : BasicAppWidgetConfigActivity(WidgetType.ANALOG_CLOCK)
