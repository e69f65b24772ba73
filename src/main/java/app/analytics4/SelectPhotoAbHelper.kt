package app.analytics4

import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoABManager

object SelectPhotoAbHelper {

  @JvmStatic
  fun onABStatusChanged() {
    // Passes the current newSelectPhotoWin value back to onABStatusChanged.
    if (SelectPhotoABManager.newSelectPhotoWin) {
      SelectPhotoABManager.onABStatusChanged(true)
    } else {
      SelectPhotoABManager.onABStatusChanged(false)
    }
  }
}
