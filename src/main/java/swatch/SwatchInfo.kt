package swatch

/**
 * A carousel image's swatch; kind tells what the swatch shows (0: a product image).
 */
class SwatchInfo(val kind: Int)
