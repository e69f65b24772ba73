/*
 * Callback that receives the adapter position of a newly selected page.
 */
package snap

interface PageSelectionListener {
    fun onPageSelected(position: Int)
}
