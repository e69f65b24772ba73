package colorpicker

/**
 * Receives the colour chosen in a colour picker sheet.
 */
fun interface ColorPickerCallback {
    fun onColorPicked(color: Int)
}
