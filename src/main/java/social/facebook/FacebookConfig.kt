package social.facebook

import java.text.SimpleDateFormat
import java.util.TimeZone

object FacebookConfig {

    val photosPermission = "user_photos"
    val statusGranted = "granted"
    val readPermissions = listOf("public_profile", photosPermission, "email")
    val oauthErrorType = "OAuthException"

    val albumFields = "id,name,cover_photo,count"

    val photoFields = "id,created_time,height,images,source,picture,width,updated_time"
    val photoSourceFields = "images,source,picture"


    private val LEGACY_UNKNOWN_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
    /**
     * HH reads a 24-hour clock value from 00 to 23, and Z reads an offset such as +0000.
     */
    val dateFormat = SimpleDateFormat(LEGACY_UNKNOWN_DATE_FORMAT)

    // Dates are handled in UTC
    init {
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

}
