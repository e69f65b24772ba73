/*
 * Maps screen config keys to cell factories. Both methods resolve a BannerConfig, taking the
 * explicit argument first and otherwise the fragment's screenConfig entry for the key. They return
 * null when there is no config or its show flag is false, and otherwise wrap fragment, config and
 * key in Properties and pick a factory class by key. createFactory covers the control keys and
 * createTopFactory only three top-section keys. Unknown keys yield null, which CellControlBinder
 * filters out.
 */
package app.upsell.dynamic

import app.layout3.ScreenConfig
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment

object FactoryRegistry {
    fun createFactory(
        fragment: DynamicFragment,
        key: String,
        config: ScreenConfig.BannerConfig? = null,
        ): DynamicCellFactory? {
        val screenConfig = fragment.screenConfig
        // A passed config wins even when the key is absent from screenConfig. With neither, the
        // method returns null before the show check.
        val bannerConfig = config ?: screenConfig.configs[key] ?: return null
        if (!bannerConfig.show) {
            return null
        }
        val properties = DynamicCellFactory.Properties(fragment, bannerConfig, key)
        // Several keys share a class and differ only by the integer argument. For example,
        // "text_field" gives TextElementFactory with 1, while CellControlBinder's empty fallback
        // uses 0. "background_color" and "text_color" both map to DynamicViewItem with 0.
        return when (key) {
            "sentiment_edit_text_layout" -> ButtonRowField(properties)

            "add_text_button" -> DynamicControlElement(properties, style = 0)
            "color_round_buttons" -> ColorRoundButtonsSection(properties)
            "color_round_buttons_by_overlays" -> DynamicSectionBuilder(properties, 0)
            "edit_button" -> EditButtonBuilder(properties)
            "warning_space_edit" -> EditButtonBuilder(properties)
            "warning_space_edit_qty" -> EditButtonBuilder(properties)
            "size_qty" -> SizeQuantityBuilder(properties)
            "rotate_button" -> RotateButtonField(properties)
            "long_title_check_box" -> DynamicColorOrCheckboxSection(properties, 1)
            "sentiment_by_candidates_edit_text_layout" -> SentimentTextRow(properties)
            "sentiment_by_candidates" -> SentimentPickerButton(properties)
            "color_round_buttons_by_candidates" -> DynamicColorOrCheckboxSection(properties, 0)
            "front_back_toggle" -> ToggleOrPickerField(properties, 1)
            "remove_background_button" -> RemoveBackgroundSection(properties)
            "size_switch" -> TitleSwitchFactory(properties)
            "change_layout" -> ChangeLayoutLabelView(properties)
            "horizontal_compose" ->  HorizontalGroupFactory(properties)
            "bottom_components" -> HorizontalGroupFactory(properties)
            "form_container" -> DynamicControlElement(properties, style = 1)

            "text_field" -> TextElementFactory(properties, 1)
            "normal_picker" -> PickerField(properties, 1)
            "normal_picker_v2" -> ToggleOrPickerField(properties, 2)
            "date_picker" -> ToggleOrPickerField(properties, 0)
            "cover_selector" -> PickerField(properties, 0)
            "text_field_with_limit" -> TextWithTipsFactory(properties)
            "text_field_custom" -> DynamicViewItem(properties, 1)
            "add_design_button" -> TypedCellFactory(properties, 0)

            "photo_editor" -> PhotoEditorSection(properties)
            "select_photo_editor" -> TypedCellFactory(properties, 1)
            "background_color", "text_color" -> DynamicViewItem(properties, 0)

            "scroll_size_option" -> SizeOptionRow(properties)
            "mix_round_buttons_by_candidates" -> RoundButtonsElement(properties)
            else -> null
        }
    }

    fun createTopFactory(
        fragment: DynamicFragment,
        key: String,
        config: ScreenConfig.BannerConfig? = null,
        ): DynamicCellFactory? {
        val screenConfig = fragment.screenConfig
        val bannerConfig = config ?: screenConfig.configs[key] ?: return null
        if (!bannerConfig.show) {
            return null
        }
        val properties = DynamicCellFactory.Properties(fragment, bannerConfig, key)
        // Only these three keys produce a top factory. CellControlBinder asks for
        // "top_components", which builds a VerticalGroupFactory.
        return when (key) {
            "front_back_segment" -> DynamicSectionBuilder(properties, 1)
            "top_components" -> VerticalGroupFactory(properties)
            "top_previews" -> TopPreviewItem(properties)
            else -> null
        }
    }
}
