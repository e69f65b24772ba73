/*
 * Exposes DrawableFactory.drawableToFile as static methods for Java callers. The two-argument form
 * always writes to sample.png, so every unnamed call shares that file.
 */
package app.ui3

import android.content.Context
import java.io.File

object DrawableFileUtils {
    @JvmStatic
    fun convertDrawableToFile(mContext: Context, drawableId: Int, fileName: String): File {
        return DrawableFactory.drawableToFile(mContext, drawableId, fileName);
    }
    @JvmStatic
    fun convertDrawableToFile(mContext: Context, drawableId: Int): File {
        return convertDrawableToFile(mContext, drawableId, "sample.png");
    }

}
