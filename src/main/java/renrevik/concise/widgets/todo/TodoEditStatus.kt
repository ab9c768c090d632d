package renrevik.concise.widgets.todo

sealed interface TodoEditStatus {

    /**
     * 编辑对话框消失
     */
    object Dismiss : TodoEditStatus

    /**
     * 添加
     */
    object Add : TodoEditStatus

    /**
     * 编辑
     *
     * @property index 所编辑待办项在列表中的索引
     */
    data class Edit(val index: Int) : TodoEditStatus

}
