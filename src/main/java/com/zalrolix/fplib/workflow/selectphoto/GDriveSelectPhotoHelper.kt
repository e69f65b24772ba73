package com.zalrolix.fplib.workflow.selectphoto

/**
 * Uses the base behaviour unchanged, so no banners are shown.
 */
class GDriveSelectPhotoHelper : SelectPhotoPBHelper() {}
