/*
 * Configuration activity that fixes the shared base to the TEXT type.
 */
package renrevik.concise.widgets.basic

class TextAppWidgetConfigActivity : BasicAppWidgetConfigActivity(WidgetType.TEXT)
