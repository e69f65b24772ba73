package app.click

import com.google.gson.reflect.TypeToken
import com.alnoro.jallator.info.SweepStakeItem

/**
 * 通过typeToken获得进行gson的泛型解析。
 */
internal class SweepStakeItemTypeToken : TypeToken<List<SweepStakeItem>>()
