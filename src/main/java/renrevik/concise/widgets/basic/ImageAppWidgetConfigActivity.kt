/*
 * Configuration activity that fixes the shared base to the IMAGE type.
 */
package renrevik.concise.widgets.basic

class ImageAppWidgetConfigActivity : BasicAppWidgetConfigActivity(WidgetType.IMAGE)
