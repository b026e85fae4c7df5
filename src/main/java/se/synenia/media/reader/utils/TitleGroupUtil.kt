/*
 * Parses title group JSON with the shared Jackson mapper into a list of TitleGroup. Any
 * IOException is logged and turned into null. readJsonList also fills each group's titles from a
 * supplied list.
 */
package se.synenia.media.reader.utils

import com.fasterxml.jackson.databind.type.TypeFactory
import java.io.IOException
import se.synenia.domain.model.Title
import se.synenia.domain.model.TitleGroup
import timber.log.Timber
import unnamed.JsonMapperFactory

object TitleGroupUtil {

    fun readJsonListWithoutTitles(responseString: String?): List<TitleGroup>? {
        var orders: List<TitleGroup>?
        try {
            orders = JsonMapperFactory.mapper().readValue(
                responseString,
                TypeFactory.defaultInstance().constructCollectionType(MutableList::class.java, TitleGroup::class.java)
            )
        } catch (e: IOException) {
            Timber.e(e)
            // Null tells the caller that parsing failed, which is different from an empty list for
            // "[]".
            orders = null
        }
        return orders
    }

    //TODO: Remove and inject titles in repository
    fun readJsonList(responseString: String?, titles: List<Title>): List<TitleGroup>? {
        var orders: List<TitleGroup>?
        try {
            orders = JsonMapperFactory.mapper().readValue(
                responseString,
                TypeFactory.defaultInstance().constructCollectionType(List::class.java, TitleGroup::class.java)
            )
            // The result keeps the order of the titles list, and ids missing from that list are
            // dropped. For example, titleIds [3, 1] with titles whose ids are 1, 2, 3 gives the
            // titles with ids 1 then 3.
            orders?.forEach { group -> group.titles = titles.filter { it.id in group.titleIds } }
        } catch (e: IOException) {
            Timber.e(e)
            orders = null
        }
        return orders
    }

}
