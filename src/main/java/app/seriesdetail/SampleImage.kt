package app.seriesdetail

/**
 * One sample picture of the series detail pager.
 */
class SampleImage(val url: String?)
