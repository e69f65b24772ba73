package app.seriesdetail

/**
 * Whether the option strips of the series detail take taps (SELECTABLE) or only show the options.
 */
enum class OptionMode {
    SELECTABLE,
    READ_ONLY
}
