/*
 * Configuration activity that fixes the shared base to the GIF type.
 */
package renrevik.concise.widgets.basic

class GifAppWidgetConfigActivity : BasicAppWidgetConfigActivity(WidgetType.GIF)
