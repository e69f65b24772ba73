/*
 * Shows a sweepstakes drawer with a banner image, which may play a GIF animation once, and a
 * vertical list of entries whose rows open their link in another activity. The constructor builds
 * two image display option sets and inflates the layout. showBanner picks the banner source and
 * reports a screen-entry event, while SweepstakesAdapter binds each SweepStakeItem and handles row
 * clicks. Both tracking calls go through ApiClient.trackScreenEvent and only log their results.
 */
package com.alnoro.jallator.workflow.pages.home.drawer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.SweepstakesDrawerBinding
import app.binding.SweepstakesDrawerItemBinding
import app.click.SweepstakesDrawer
import com.alnoro.jallator.info.SweepStake
import com.alnoro.jallator.info.SweepStakeItem
import com.zalrolix.fpuk.R
import app.core.ApiClient
import app.display.ScreenUtils
import app.imageloading2.DisplayOptions
import app.imageloading2.ImageLoader
import app.log.Logger
import org.json.JSONObject

class SweepstakesDrawerView : FrameLayout {

    lateinit var binding: SweepstakesDrawerBinding

    /**
     * Remote images use these cache-skipping, fading options. localOptions, used for the bundled
     * asset animation, sets a repeat count of 1 instead.
     */
    var optionsThumbnail: DisplayOptions?

    var localOptions: DisplayOptions?

    var sweepStake: SweepStake?=null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val thumbnailBuilder = DisplayOptions.Builder()
        thumbnailBuilder.loadingResId = R.drawable.ic_empty
        thumbnailBuilder.skipCache = true
        thumbnailBuilder.fadeIn = true
        thumbnailBuilder.priority = 5
        thumbnailBuilder.pixelFormat = Bitmap.Config.ARGB_8888
        optionsThumbnail = DisplayOptions(thumbnailBuilder)
        val localBuilder = DisplayOptions.Builder()
        localBuilder.loadingResId = R.drawable.ic_empty
        localBuilder.priority = 5
        localBuilder.pixelFormat = Bitmap.Config.ARGB_8888
        localBuilder.repeatCount = 1
        localOptions = DisplayOptions(localBuilder)
        binding = SweepstakesDrawerBinding.inflate(LayoutInflater.from(context), this, true)

        // Nested scrolling is disabled, so the list does not dispatch nested scroll events to its
        // parents.
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.isNestedScrollingEnabled = false
        // The container is 270dp wide with a 522:802 height-to-width ratio. At 3 px per dp that is
        // 810 by 527 pixels (810 * 522 / 802 = 527.2, truncated).
        binding.gifContainer.layoutParams.width = ScreenUtils.dp2px(270f)
        binding.gifContainer.layoutParams.height = (ScreenUtils.dp2px(270f) * 522f / 802).toInt()
    }


    /**
     * Row count and content come from sweepStake.sweepStakeItemList, and each entry is cast to
     * SweepStakeItem when bound.
     */
    inner class SweepstakesAdapter(var sweepStake: SweepStake) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ItemViewHolder(var binding: SweepstakesDrawerItemBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val binding = SweepstakesDrawerItemBinding.inflate(LayoutInflater.from(context), parent, false)
            return ItemViewHolder(binding)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemHolder=  holder as ItemViewHolder
            val item = sweepStake.sweepStakeItemList[position] as SweepStakeItem
            itemHolder.binding.appName.text = item.appName
            // The item's localRes is passed to the loader together with the remote image URL.
            ImageLoader.getInstance().loadIntoView(item.img, itemHolder.binding.icon, null, optionsThumbnail, item.localRes, null)
            loadIcon(itemHolder.binding.downloadIcon, item, sweepStake)
            itemHolder.binding.subTitle.visibility = (if (item.showSubTitle) View.VISIBLE else View.GONE)
            itemHolder.binding.subTitle.text = item.subTitle
            loadIcon(itemHolder.binding.downloadIcon, item, sweepStake)

            // The subtitle and the whole row both open the same link.
            itemHolder.binding.subTitle.setOnClickListener { onItemClick(item, itemHolder) }
            itemHolder.itemView.setOnClickListener { onItemClick(item, itemHolder) }
        }

        /**
         * Items without a link ignore clicks. The tracking event is requested before the launch,
         * and any exception from either step, such as no app handling the URI, is caught and
         * printed. FLAG_ACTIVITY_NEW_TASK lets the intent start even when the view's context is
         * not an activity.
         */
        fun onItemClick(item: SweepStakeItem, holder: ItemViewHolder) {
            val link = item.link
            if (link == null) return
            try {
                ApiClient.trackScreenEvent("click_sweepstakes_" + item.name, "drawer_sweepstakes", null, object : ApiClient.ApiCallback() {
                    override fun onSuccess(result: JSONObject) {
                        Logger.d("trackEvent", " drawer_sweepstakes" + result)
                    }

                    override fun onError(error: JSONObject) {
                        Logger.d("trackEvent", " drawer_sweepstakes" + error)
                    }
                })
                val uri = Uri.parse(link)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                holder.itemView.context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            return sweepStake.sweepStakeItemList.size
        }

        /**
         * need_show == 1 selects the download icon and any other value the installed icon, each
         * with its own default.
         */
        fun loadIcon(iconView: ImageView, item: SweepStakeItem, cotInfo: SweepStake) {
            if (item.need_show == 1) {
                ImageLoader.getInstance().loadIntoView(cotInfo.sweepstakesDownloadIcon, iconView, null, optionsThumbnail, cotInfo.sweepstakesDownloadIconDefault, null)
            } else {
                ImageLoader.getInstance().loadIntoView(cotInfo.sweepstakesInstalledIcon, iconView, null, optionsThumbnail, cotInfo.sweepstakesInstalledIconDefault, null)
            }
        }
    }

    /**
     * The animated path needs the global SweepstakesDrawer.needsUpdate flag and an animation URL
     * ending in .gif, in any letter case. The flag is then cleared, so later calls show the static
     * banner until something sets it again.
     */
    fun showBanner(sweepStake: SweepStake) {
        Logger.i("SweepstakesDrawer", " showGif ")
        var showStaticImage = true
        if (SweepstakesDrawer.needsUpdate && sweepStake.sweepstakesBannerAnimation != null && sweepStake.sweepstakesBannerAnimation.endsWith(
                        ".gif", true
        )
        ) {

            showStaticImage = false
            SweepstakesDrawer.needsUpdate = false
            try {
                if (sweepStake.defaultSweepstakesBannerAnimation != null && sweepStake.defaultSweepstakesBannerAnimation.isNotEmpty()) {
                    ImageLoader.getInstance().displayImageWithOptions(
                            "file:///android_asset/" + sweepStake.defaultSweepstakesBannerAnimation,
                            binding.gifImage,
                            localOptions
                    )
                } else {
                    ImageLoader.getInstance()
                            .displayImageWithOptions(sweepStake.sweepstakesBannerAnimation, binding.gifImage, optionsThumbnail)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // -1 means there is no bundled banner resource, so the remote static banner is loaded.
        if (showStaticImage) {
            if (sweepStake.defaultSweepstakesBannerRes != -1) {
                binding.gifImage.setImageResource(sweepStake.defaultSweepstakesBannerRes)
            } else {
                ImageLoader.getInstance().displayImageWithOptions(sweepStake.sweepstakesBanner, binding.gifImage, optionsThumbnail)
            }
        }

        // The screen-entry event is sent on every call, whichever banner was shown.
        ApiClient.trackScreenEvent("enter_screen", "drawer_sweepstakes", null, SweepstakesTrackListener())
    }
}
