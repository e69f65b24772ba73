/*
 * Maps designer-type strings to factories that each build a new fragment of a fixed
 * DynamicFragment subclass, and finds a screen config for designers. createDesignerFragment looks
 * the type up in designerFactories and falls back to a plain DynamicFragment. findDesignerConfig
 * checks the same keys against the AppSettings screen configs.
 */
package app.designer

import app.layout3.ScreenConfig
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicFormPreviewFragment
import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicQuadaVikFormFragment
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment

object DesignerFragments {
    object ScrollableDesignerFactory : () -> DynamicFragment {
        override fun invoke(): DynamicFragment {
            return DynamicScrollableFragment()
        }
    }

    object FormPreviewDesignerFactory : () -> DynamicFragment {
        override fun invoke(): DynamicFragment {
            return DynamicFormPreviewFragment()
        }
    }

    object PcuFormDesignerFactory : () -> DynamicFragment {
        override fun invoke(): DynamicFragment {
            return DynamicQuadaVikFormFragment()
        }
    }

    /**
     * mapOf keeps insertion order, so this order decides which config findDesignerConfig picks
     * first.
     */
    val designerFactories: Map<String, () -> DynamicFragment> = mapOf(
            "scrollable_designer" to ScrollableDesignerFactory,
            "form_preview_designer" to FormPreviewDesignerFactory,
            "pcu_form_designer" to PcuFormDesignerFactory
    )

    /**
     * Returns a DynamicFragment for the given designerType. If the type is not registered,
     * defaults to returning a default DynamicFragment.
     */
    fun createDesignerFragment(designerType: String): DynamicFragment {
        // A type that is not registered, such as "grid_designer", gets a new plain DynamicFragment
        // instead of null.
        return designerFactories[designerType]?.invoke() ?: DynamicFragment()
    }

    fun findDesignerConfig(): ScreenConfig? {
        val keys = designerFactories.keys
        // Returns the config of the first key in map order that has one, then the "designer"
        // entry, then null. For example, if only pcu_form_designer has a config, that config is
        // returned.
        return keys.mapNotNull { AppSettings.getInstance().screenConfigs[it] }.firstOrNull()
                ?: AppSettings.getInstance().screenConfigs.get("designer")
    }
}
