/*
 * Handles a tap on a template category. It marks only the tapped category as enabled and redraws
 * the category strip. It then refills the activity's templateList with the layouts that belong to
 * that category and refreshes layoutAdapter.
 */
package com.zalrolix.calendar.workflow.pages.changelayout

import android.view.View
import com.zalrolix.calendar.mode.TemplateLayout
import app.calendar.CalendarTheme

class CategoryClickListener(
    val categoryView: CALTemplateCategoryView,
    private val templateCategoryInfo: CalendarTheme,
    private val adapter: CALTemplateCategoryView.CategoryAdapter
) : View.OnClickListener {

    override fun onClick(v: View?) {

        for (item in categoryView.templateCategoryList) {
            item.enabled = false
        }
        this.templateCategoryInfo.enabled = true
        this.adapter.notifyDataSetChanged()

        // Throws if categoryCallBack was never set or holds a different CategoryCallback type.
        val callback = categoryView.categoryCallBack as CALSelectCoverActivity.CoverCategoryCallback
        callback.activity.templateList.clear()
        callback.activity.apply {
            // oldList is the same list that was just cleared, so the additions below replace its
            // contents.
            val oldList = templateList
            val tempList: ArrayList<TemplateLayout> = layouts
            val newList = ArrayList<TemplateLayout>()

            val templates = templateCategoryInfo.templates
            // A category with a null or empty template list shows every layout.
            if (templates == null || templates!!.isEmpty()
            ) {

                newList.addAll(tempList)

            } else {

                // Example: template ids 3 and 7, with layouts whose templateId values are 7, 1 and
                // 3, keep the layouts for 7 and 3, in the order of layouts.
                val ids = ArrayList<Int>()
                for (template in templates){
                    ids.add(template.getId())
                }

                val layoutTemp = ArrayList<TemplateLayout>()
                for(tl in tempList){
                    if (ids.contains(tl.templateId.toInt())){
                        layoutTemp.add(tl)
                    }
                }
                newList.addAll(layoutTemp)

            }
            oldList.addAll(newList)
            layoutAdapter.notifyDataSetChanged()

        }

    }
}
