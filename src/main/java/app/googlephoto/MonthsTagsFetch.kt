/*
 * Loads month albums on the IO dispatcher through MonthAlbumsLoader and maps each one to a pair of
 * its title and its Long tag.
 */
package app.googlephoto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MonthsTagsFetch(private val repository: GoogleRepository, private val count: Int) {
    suspend fun fetch(): List<Pair<String, Long>> {
        val list = withContext(Dispatchers.IO) { with(MonthAlbumsLoader(repository, count)) { load() } }
        val pairList = arrayListOf<Pair<String, Long>>()
        list.forEach {
            // A null title or a tag that is not a Long throws here.
            pairList.add( Pair(it.title!!, it.tag as Long ) )
        }
        return pairList
    }
}
