/*
 * Shows a horizontal strip of template categories from templateCategoryList and highlights each
 * entry whose enabled flag is set. Every bound row gets a CategoryClickListener holding this view,
 * the category and the adapter, so a tap can change the flags and refresh the strip. The list
 * starts empty: whoever fills it must also notify the adapter and must set categoryCallBack before
 * the first tap.
 */
package com.zalrolix.calendar.workflow.pages.changelayout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calendar.binding.CategoryTemplateListBinding
import app.calendar.binding.TemplateCategoryItemBinding
import app.calendar.CalendarTheme

class CALTemplateCategoryView : FrameLayout {

    lateinit var binding: CategoryTemplateListBinding
    /**
     * Must be set before any category is tapped, because CategoryClickListener casts it to
     * CALSelectCoverActivity.CoverCategoryCallback.
     */
    lateinit var categoryCallBack: CategoryCallback
    /**
     * Shared with CategoryClickListener, which rewrites the enabled flag of each item.
     */
    val templateCategoryList: ArrayList<CalendarTheme> = ArrayList()

    // Interface to send callbacks...
    interface CategoryCallback {
    }


    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // attachToRoot is true, so the inflated layout becomes a child of this FrameLayout.
        binding = CategoryTemplateListBinding.inflate(LayoutInflater.from(context), this, true)

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        binding.recyclerView.layoutManager = layoutManager
        // The adapter is not stored in a field; reach it through binding.recyclerView.adapter.
        binding.recyclerView.adapter = CategoryAdapter()
    }

    inner class CategoryAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class CategoryViewHolder(var binding: TemplateCategoryItemBinding) :
            RecyclerView.ViewHolder(binding.root)


        override fun getItemCount(): Int = templateCategoryList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder creates only CategoryViewHolder instances.
            val categoryViewHolder = holder as CategoryViewHolder
            categoryViewHolder.binding.apply {
                val category = templateCategoryList[position]
                tvCategory.setText(category.name)
                if (category.enabled){
                    tvCategory.setTextColor(Color.WHITE)
                    tvCategory.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_template_category_bg_select)
                }
                else{
                    // A null theme is passed, so the colour is read without theme attributes.
                    tvCategory.setTextColor(resources.getColor(com.zalrolix.fpuk.R.color.background3, null))
                    tvCategory.setBackgroundResource(com.zalrolix.fpuk.R.drawable.cal_template_category_bg)
                }
                // A new listener is made on every bind, so it refers to the category that is at
                // this position now.
                categoryViewHolder.itemView.setOnClickListener(CategoryClickListener(this@CALTemplateCategoryView, category,this@CategoryAdapter))
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {


            val binding = TemplateCategoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return CategoryViewHolder(binding)

        }

    }

}
