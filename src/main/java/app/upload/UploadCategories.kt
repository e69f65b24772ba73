/*
 * Supplies the two Named execution categories, Local and Remote, that buildRequest writes into
 * each upload request's task spec.
 */
package app.upload

import app.tasks2.Named

object UploadCategories {
    val localCategory = object : Named {
        override val name: String
            get() = "Local"
    }

    val remoteCategory = object : Named {
        override val name: String
            get() = "Remote"
    }
}
