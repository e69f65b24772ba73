/*
 * Callback that receives the succeeded and failed photos once every watched upload task has
 * finished.
 */
package app.upload

interface UploadDoneListener {
    fun onUploadsDone(doneList: ArrayList<SelectedPhoto>, errorList: ArrayList<SelectedPhoto>)
}
