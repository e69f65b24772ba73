/*
 * Shake listener that only re-sends the current undo and redo availability through
 * UndoRedoManager's callback.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook

import app.media.ShakeDetector

class ShakeUndoListener : ShakeDetector.OnShakeListener {



    override fun onShake() {


      UndoRedoManager.notifyStateChanged()


    }
}
