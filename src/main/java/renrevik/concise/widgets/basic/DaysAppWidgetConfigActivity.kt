/*
 * Configuration activity that fixes the shared base to the DAYS type.
 */
package renrevik.concise.widgets.basic

class DaysAppWidgetConfigActivity : BasicAppWidgetConfigActivity(WidgetType.DAYS)
