/*
 * Turns the candidates of a template's first PNG slot into SizeOption entries and marks as
 * selected the one the dynamic item currently holds.
 */
package app.upsell.support

import android.text.TextUtils
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import bralaro.SizeOption
import org.json.JSONObject

object TemplateCandidates {
    /**
     * 根据模板ID构建动态项的候选图像选项
     * @param templateId 模板ID
     * @return 选项列表，包含可用的图像选项
     */
    @JvmStatic
    fun buildCandidates(templateId: String): ArrayList<SizeOption> {
        // 创建结果列表，用于存储所有候选选项
        var result = ArrayList<SizeOption>()

        // 从动态项管理器获取模板ID对应的动态项
        val item = DynamicItemManager.instance.getItem(templateId)

        // 获取应用设置中当前模板ID和布局ID对应的模板信息
        val tmpl = AppSettings.instance.getLayoutTemplate(item.templateId, item.layoutId)

        // 如果模板中没有PNG插槽，直接返回空列表
        if (tmpl.pngSlots.isEmpty()) {
            // A template without PNG slots yields an empty mutable list, not null.
            return result
        }

        // 获取第一个PNG插槽
        val slot = tmpl.pngSlots[0]

        // 遍历当前插槽的所有候选项
        for (candidate in slot.candidates) {
            // 创建JSON对象，包含候选项的详细信息
            val json = JSONObject()
            // Each option's JSON payload carries only the slot name and the candidate URL.
            json.put("png_slot_id", slot.name)           // 插槽ID
            json.put("url", candidate.url)             // 候选项URL

            // Title and value are both the candidate name.
            val title = candidate.name                // 候选项标题
            // TextUtils.equals is true when both names are null. With repeated names, several
            // options can be marked selected.
            val value = candidate.name                 // 候选项值
            // 检查当前候选项是否为已选中项
            val selected = TextUtils.equals(
                candidate.name,
                item.getCandidate(slot.name)
            )

            // 创建选项并添加到结果列表
            result.add(SizeOption(title, value, json, selected))
        }

        // 返回包含所有候选项的列表
        return result
    }
}
