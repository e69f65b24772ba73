/*
 * Sorts selected photos in ascending order of the state order that the upload activity derives
 * from each photo's retry count.
 */
package app.upload

import com.zalrolix.fplib.upload.imageupload.UploadProgressActivity
import java.util.Comparator

class UploadStateComparator(val activity: UploadProgressActivity) : Comparator<SelectedPhoto> {

	override fun compare(a: SelectedPhoto, b: SelectedPhoto): Int {
		val order1 = activity.getStateOrder(a.retryCount)
		val order2 = activity.getStateOrder(b.retryCount)
		return compareValues(order1, order2)
	}
}
