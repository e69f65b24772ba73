/*
 * Serves as the Dropbox container screen. It supplies the base container with the source type, the
 * sign-in page class and the main page class, and it reports sign-in from a stored credential.
 * When a secondary page opens, it sets the display state to half, then builds a photo fragment for
 * fake folders or a unified fragment otherwise. Either fragment gets the page id and name, and is
 * added under a tag at the given position.
 */
package com.zalrolix.gallerylib.dropbox.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import app.dropbox.DropboxSearchViewModel
import app.gallery6.GallerySourceType
import app.gallery6.ThumbnailState
import com.zalrolix.gallerylib.fragment.BaseFragment
import com.zalrolix.gallerylib.fragment.BaseGalleryContainerFragment
import dropbox.DropboxRepositoryV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Dropbox 主 Fragment（Container），继承 BaseGalleryContainerFragment。
 */
class DropboxFragment : BaseGalleryContainerFragment() {

    private val viewModel: DropboxSearchViewModel by activityViewModels()

    override val source: GallerySourceType
        get() = GallerySourceType.GALLERY_SOURCE_DROPBOX

    override fun getSignInPageClass(): Class<out BaseFragment> = DropboxSignInPage::class.java

    override val mainPageClass: Class<out BaseFragment>
        get() = DropboxUnifiedFragment::class.java

    /**
     * 检查是否已登录 Dropbox：存在凭证即视为已登录，出错时视为未登录。
     */
    override suspend fun checkSignedIn(): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            viewModel.javaClass
            DropboxRepositoryV2.instance.loadCredential() != null
        } catch (_: Exception) {
            // Any exception, such as a failed credential load, counts as signed out rather than
            // propagating to the caller.
            false
        }
    }

    /**
     * 显示二级页前先通知 displayState，然后把二级 Fragment 加入 container。
     */
    override fun showSecondaryPage(id: String, bundle: Bundle?, pos: Int) {
        // If the fragment is no longer added, it returns at once, so no page is shown and no
        // transaction runs.
        if (!isAdded) return
        super.showSecondaryPage(id, bundle, pos)
        notifyDisplayState(ThumbnailState.STATE_HALF)

        // bundle 中指示是否为伪目录
        val isFakeDir = bundle?.getBoolean("isFakeFolder", false) ?: false

        val target: BaseFragment = if (isFakeDir) {
            // 用 DropboxPhotoFragment 展示这个虚拟文件夹
            DropboxPhotoFragment().apply {
                arguments = bundleOf(
                    "param_page_id" to id
                ).also { b ->
                    b.putString("param_page_name", bundle?.getString("param_page_name"))
                }
            }
        } else {
            // 其他目录继续用 DropboxUnifiedFragment
            DropboxUnifiedFragment().apply {
                arguments = bundleOf(
                    "param_page_id" to id
                ).also { b ->
                    b.putString("param_page_name", bundle?.getString("param_page_name"))
                }
            }
        }
        // Fake folders share one tag, while unified pages get one tag per id. For example, id abc
        // gives "DropboxUnifiedFragment-abc".
        val tag = if (isFakeDir) DropboxPhotoFragment::class.java.simpleName else "DropboxUnifiedFragment-$id"

        addFragment(target, tag, pos)
    }


}
