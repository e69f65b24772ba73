/*
 * Hosts the series PCU list screen. createContentView links a fragment-scoped
 * SeriesPcuListViewModel to the activity-scoped PcuConfig, calls initData and observes the UI type
 * and load state. It then reports an analytics event and may reload before inflating the list
 * layout. onCreate opts into the options menu, onCreateOptionsMenu hands menu building to the
 * optional SeriesListListener, and onPrepareOptionsMenu shows or hides navigate_next from the
 * upsell state. The listener is also told whenever the fragment becomes visible again.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import app.galnovio.PcuConfig
import app.event.SearchEvent
import app.loading.ViewStateObserver
import app.garlevel.GarleVelHelper
import app.garlevel.seriespcu.SeriesPcuListViewModel
import app.garlevel.seriespcu.UiTypeSelector
import app.upsell3.MenuHelper
import app.upsell4.UpsellManager
import app.upsell4.UpsellWorkflow
import com.zalrolix.fpuk.R
import com.zalrolix.screens.MDBaseStateFragment
import com.viewpagerindicator.AnalyticsHolder
/**
 *
 * @property viewModel SeriesPcuListViewModel
 * @property flowViewModel PcuConfig
 * @property contentContainer ViewGroup
 * @constructor
 */
class SeriesPcuListFragment : MDBaseStateFragment() {

    lateinit var viewModel: SeriesPcuListViewModel
    /**
     * Obtained from the activity's ViewModelProvider, so it is the same instance that other
     * fragments get from that activity.
     */
    lateinit var flowViewModel: PcuConfig
    lateinit var contentContainer: ViewGroup
    /**
     * When null, onCreateOptionsMenu adds nothing beyond the superclass and onShown is not called.
     */
    var listener: SeriesListListener? = null

    /**
     * Refresh content
     *
     */
    public override fun refreshContent() {
        // Report the original track event
        GarleVelHelper.instance.apply {
            // The page is Drawer when the current workflow came from the drawer, otherwise PCU;
            // the event is sent on every call, including the one from createContentView.
            val trackPage = if (UpsellWorkflow.isFromDrawer(GarleVelHelper.getCurrentWorkflow())) "Drawer" else "PCU"
            AnalyticsHolder.listener?.onEvent(SearchEvent(trackPage))
        }

        // Reloading happens only once the list items exist.
        if (viewModel.items.value != null) {
            viewModel.flowViewViewModel.reload()
        }
    }

    /**
     * Create content view
     *
     * @param inflater LayoutInflater
     * @param parent ViewGroup?
     * @return View
     */
    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?): View {
        setOverlayColor()
        viewModel = ViewModelProvider(this)[SeriesPcuListViewModel::class.java]
        flowViewModel = ViewModelProvider(requireActivity())[PcuConfig::class.java]
        // Must be assigned before refreshContent, which calls reload on
        // viewModel.flowViewViewModel.
        viewModel.flowViewViewModel = flowViewModel
        viewModel.initData()

        viewModel.apply {
            // Bound to viewLifecycleOwner, so both observers stop when the view is destroyed while
            // the view model lives on.
            uiType.observe(viewLifecycleOwner, UiTypeSelector(this@SeriesPcuListFragment))

            uiState.observe(viewLifecycleOwner, ViewStateObserver(this@SeriesPcuListFragment))
        }

        refreshContent()

        contentContainer = View.inflate(activity, R.layout.md_fragment_series_list, null) as ViewGroup
        return contentContainer
    }

    /**
     * On create
     *
     * @param savedInstanceState Bundle?
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    /**
     * Release
     *
     */
    override fun release() {
    }

    /**
     * Create options menu
     *
     * @param menu Menu
     * @param inflater MenuInflater
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        listener?.createOptionsMenu(menu, inflater)
    }

    /**
     * On hidden changed
     *
     * @param hidden Boolean
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the change from hidden to shown reaches the listener.
        if (!hidden) {
            listener?.onShown()
        }
    }

    /**
     * On prepare options menu
     *
     * @param menu Menu
     */
    override fun onPrepareOptionsMenu(menu: Menu) {

        val size = menu.size()

        for (i in 0 until size) {

            val item = menu.getItem(i)

            // Only navigate_next is touched; when series upsell is inactive, its visibility and
            // enabled state are left as they were.
            if (item.itemId == R.id.navigate_next) {
                GarleVelHelper.instance.apply {
                    if (GarleVelHelper.isSeriesUpsellActive()) {
                        val isPcuComplete =
                            if (TextUtils.isEmpty(UpsellManager.getInstance().source) && UpsellWorkflow.POST_PCU_BEFORE_CHECKOUT != UpsellManager.getInstance().upsellMode) {
                                false
                            } else {
                                true
                            }
                        menu.getItem(i).isVisible = isPcuComplete
                        menu.getItem(i).isEnabled = isPcuComplete
                    }
                }
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Supplies the layout, reset and on-show hooks; by default createOptionsMenu builds the common
     * menu with the Done label.
     */
    abstract class SeriesListListener {

        abstract fun getLayout(): ConstraintLayout
        abstract fun reset()
        abstract fun onShown()
        open fun createOptionsMenu(menu: Menu, inflater: MenuInflater) {
            MenuHelper.CommonMenuCreation(menu, R.string.TXT_DONE, -1)
        }
    }
}
