/*
 * Bundles four unrelated jobs, each chosen by type, that cast their four arguments per branch.
 * Type 0 forwards an event to a transport DefaultScheduler. Type 1 puts an image into a
 * DistortFrameLayout that is placed and warped from a gift-box point scaled to the container's
 * width. Type 2 adds a styled description TextView under a QuadaVik overlay image, only once, and
 * then sets its title. Any other type pulls TaskSpecs from a JournalDao with per-category limits,
 * stamps them with the current time and hands them all to a TaskEnqueuer.
 */
package app.scheduler

import android.content.Context
import android.graphics.RectF
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.alnoro.jallator.workflow.pages.shoppingcart.GiftBoxInfo
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment
import com.zalrolix.views.quadavik.DistortFrameLayout
import com.zalrolix.views.quadavik.QuadaVik

import app.dispatch2.ListenerAdapter
import taskmanager.TaskEnqueuer
import storage.JournalDao
import app.task.state.TaskSpec
import app.tasks2.TaskConfiguration
import app.tasks2.NamedItem
import app.core3.AppPreferences
import app.layout3.ScreenConfig
import app.layout3.PageLayout
import app.display.ScreenUtils
import app.colors.ColorUtils
import app.imageloading2.ImageSize
import kotlin.jvm.internal.Ref.ObjectRef

class SchedulerRunnable(
    val type: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
    ) : Runnable {
    override fun run() {
       when(type) {
           0 -> {
               (first as DefaultScheduler).schedule(
                   second as TransportContext,
                   fourth as EventInternal,
                   third as TransportScheduleCallback
               )
           }

           1 -> {
               val context = first as Context
               val modelItem = second as String
               val container = third as FrameLayout
               val pointRef = fourth as ObjectRef<*>

               val imageView = AppCompatImageView(context)
               imageView.scaleType = ImageView.ScaleType.CENTER_CROP
               // The image is requested at 400x400 into imageView, which is attached to the layout
               // only further down.
               MDResourceHelper.displayImage(modelItem,
                       ImageSize(400, 400),
                       imageView, -1, MDResourceHelper.getInstance().displayOptions, ListenerAdapter(10)
                   )

                // 按容器宽度缩放框的坐标
                val pointInfo = (pointRef.element as GiftBoxInfo.Point).getScaledPoints(container.width.toFloat())

                // 创建一个FrameLayout.Params()布局参数。参数为卡片的框的大小.
                val params = FrameLayout.LayoutParams(pointInfo.getRectWidth(), pointInfo.getRectHeight())

                // 取出框的左边到容器边界的距离
                params.leftMargin = pointInfo.left.toInt()

                // 取出框到顶部的距离
                params.topMargin = pointInfo.top.toInt()

                // 改变父容器的高度
                container.layoutParams.height = pointInfo.height.toInt()

                // 生成一个与卡片框大小一样矩形
                val rectF = RectF(0.0f, 0.0f, pointInfo.getRectWidth().toFloat(), pointInfo.getRectHeight().toFloat())

                // 先将imageView包起来
                val frameLayout = DistortFrameLayout(context)

                // 设置框的各点偏移
                frameLayout.corners = pointInfo.getMarginArray()

                // 设置矩形
                frameLayout.bounds = rectF
                frameLayout.addView(imageView)

                // 添加到container
                container.addView(frameLayout, params)
            }

            2 -> {
                // 显示描述文字
                val textView = (first as DynamicViewPagerFragment.DynamicPagerAdapter)
                val overlayViewTemp = (second as QuadaVik).findViewById<ImageView>(R.id.overlay_view)

                val descText = (second as QuadaVik).findViewById<TextView>(R.id.descText)
                // descText is created once per QuadaVik. Later runs skip this block and only set
                // the title.
                if (descText == null) {
                    // On a first run, nothing is created until the overlay has a drawable, because
                    // the text's position is measured from that drawable. This early return also
                    // skips setting the title.
                    if (overlayViewTemp == null || overlayViewTemp.drawable == null) {
                        return
                    }
                    val bannerConfig = third as ScreenConfig.BannerConfig
                    // A missing key gives 0.0, and !(x > 1) also rejects NaN, so any size of 1 or
                    // less falls back to 19sp. For example, 0.0 becomes 19, 1.0 becomes 19 and
                    // 22.5 stays 22.5.
                    var bannerFontSize = bannerConfig.json.optDouble("text_size_android", 0.0).toFloat()
                    if (!(bannerFontSize > 1)) {
                        bannerFontSize = 19f
                    }

                    // The outer textView here is the pager adapter. The new TextView shadows that
                    // name and takes its context from the adapter's fragment.
                    val textView = TextView(textView.fragment.context)
                    // Giving it R.id.descText lets later runs find it and skip this whole block.
                    textView.id = R.id.descText
                    textView.gravity = Gravity.CENTER
                    textView.setTextColor(ColorUtils.colorWithHexString(bannerConfig.color))
                    textView.typeface = Typeface.DEFAULT_BOLD
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, bannerFontSize)

                    val textViewLp = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    // Move descText under overlay image
                    val overlayBounds = RectF(overlayViewTemp.drawable.bounds)
                    // mapRect turns the drawable's bounds into the overlay view's coordinates
                    // through its image matrix, so the bottom is where the image visibly ends. For
                    // example, a mapped bottom of 300 with dp2px(4f) returning 12 gives a
                    // topMargin of 312.
                    overlayViewTemp.imageMatrix.mapRect(overlayBounds)
                    val overlayBottom = overlayBounds.bottom.toInt()
                    textViewLp.topMargin = overlayBottom + ScreenUtils.dp2px(4f)

                    (second as QuadaVik).addView(textView, textViewLp)
                }

                (second as QuadaVik).findViewById<TextView>(R.id.descText).text = (fourth as PageLayout).title
            }

            else -> {
                val journalDao = first as JournalDao
                // taskSpecs is the caller's list and is only appended to, so anything already in
                // it is also stamped and enqueued.
                val taskSpecs = second as MutableList<TaskSpec>
                val cfg = third as TaskConfiguration
                val enqueuer = fourth as TaskEnqueuer

                // The names from listNames drive the per-category pass; an empty list takes the
                // single paged fetch instead.
                val runningTasks = journalDao.listNames()

                var activeCount: Int
                if (runningTasks.isEmpty()) {
                    activeCount = cfg.maxSchedulerLimit
                    val newTasks = journalDao.getItemsByPage(activeCount)
                    taskSpecs.addAll(newTasks)

                } else {
                    // 按任务类型逐个取出
                    for (localScheduler in runningTasks) {
                        val category = NamedItem(localScheduler)
                        // Only whether maxSchedulerLimitStrategy is null is checked, not its contents. When
                        // it is null, every category uses schedulerLimit. Otherwise Local and
                        // Remote read preferences (default 2), DownloadAndCacheImage takes 4, and
                        // any other category takes 1.
                        activeCount = if (cfg.maxSchedulerLimitStrategy != null) {
                            if (localScheduler == "Local") {
                                AppPreferences.instance().getInt("LocalUploadNum", 2)
                            } else if (localScheduler == "Remote") {
                                AppPreferences.instance().getInt("ServerUploadNum", 2)
                            } else {
                                // 如果是下载并缓存，一次下载4个
                                if (localScheduler == "DownloadAndCacheImage") {
                                    4
                                } else {
                                    1
                                }
                            }
                        } else {
                            cfg.maxSchedulerLimit
                        }
                        // Only a preference value or maxSchedulerLimit can be zero or negative
                        // here. Throwing aborts the run after earlier categories have been added,
                        // but before any status update or enqueue.
                        if (activeCount <= 0) {
                            throw IllegalStateException("Max scheduler limit count must greater than 0")
                        }
                        val pageSpecs = journalDao.getPage(activeCount, localScheduler)
                        taskSpecs.addAll(pageSpecs)
                    }
                    // After the per-category pages, one more page sized maxSchedulerLimit is
                    // appended, and nothing here removes specs that appear in more than one fetch.
                    val pageRawSpecs = journalDao.getPageItems(cfg.maxSchedulerLimit)
                    taskSpecs.addAll(pageRawSpecs)
                }

                // Update status in the db
                if (!taskSpecs.isEmpty()) {
                    // Every spec in this batch gets the same timestamp for both its status and its
                    // timestamp columns.
                    val currentMillis = System.currentTimeMillis()
                    for (specWrapper in taskSpecs) {
                        journalDao.updateStatus(currentMillis, specWrapper.id)
                        journalDao.updateTimestamp(currentMillis, specWrapper.id)
                    }
                }

                // enqueue is called even when the list is empty, with no arguments.
                enqueuer.enqueue(*taskSpecs.toTypedArray())
            }
        }
    }
}
