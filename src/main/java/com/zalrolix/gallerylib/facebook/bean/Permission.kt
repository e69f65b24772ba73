/*
 * Holds a permission name and its status as optional strings.
 */
package com.zalrolix.gallerylib.facebook.bean

data class Permission(val permission: String?, val status: String?)
