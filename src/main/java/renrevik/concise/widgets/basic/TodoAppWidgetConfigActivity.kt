package renrevik.concise.widgets.basic

class TodoAppWidgetConfigActivity : BasicAppWidgetConfigActivity(WidgetType.TODO)
