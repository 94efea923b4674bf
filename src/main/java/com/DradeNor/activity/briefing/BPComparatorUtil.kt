/*
 * Orders briefing-pack documents for display. Non-user documents come first, ranked by a fixed
 * title-to-priority table. Titles missing from the table are kept in their input order and placed
 * after priorities 0–14 but before Passengers, GAR and APIS. User documents follow, sorted by
 * title.
 */
package com.DradeNor.activity.briefing

import com.DradeNor.database.model.PlanDoc

@Suppress("UNUSED_VARIABLE")
object BPComparatorUtil {

    /**
     *  Признаки документа:
     *
     *  sync = 0 документ не загружен на сервер
     *  sync = 1 документ загружен на сервер
     *  sync = 2 документ syncing (загрузка еще не закончена)
     *  Флаг "isUserDoc" ставится, если это пользовательский документ
     */

    @JvmStatic
    fun applySortingPriority(docs: List<PlanDoc>): List<PlanDoc> {
        val resultList: MutableList<PlanDoc> = mutableListOf()

        // Empty input gives an empty list.
        if (docs.isNotEmpty()) {
            // User documents are alphabetised by title here and appended after all ranked
            // documents.
            val userDocs = docs.filter {
                it.isUserDoc()
            }.sortedBy {
                it.title
            }

            // Subtraction compares by equality and leaves only the non-user documents.
            val autoDocs = docs - userDocs
            // Unlisted titles are numbered 18, 19 and so on in input order, which places them
            // after the lower table priorities and before 1000.
            var index = topPriorities.size

            val autoDocsWithPriority = autoDocs.map {
                val priority = topPriorities[it.title]

                if (priority == null) {
                    val pair = Pair(index, it)
                    index++

                    pair
                } else {
                    Pair(priority, it)
                }
            }

            // A sorted map orders entries by priority. For example, Foo, NOTAM and Icing become
            // Icing (7), NOTAM (9) and Foo (18).
            val sortedAutoDocs = autoDocsWithPriority.toMap().toSortedMap().values
            resultList.addAll(sortedAutoDocs)
            resultList.addAll(userDocs)

        }

        return resultList
    }

    private val topPriorities =
        mapOf(
            Pair("Briefing Pack", 0),
            Pair("Flight Log", 1),
            Pair("NAT Tracks", 2),
            Pair("METAR-TAF", 3),
            Pair("SYNOP", 4),
            Pair("Surface Weather", 5),
            Pair("Winds and Vertical Profile", 6),
            Pair("Icing", 7),
            Pair("[Runway Performance]", 8),
            Pair("NOTAM", 9),
            Pair("Mass and Balance", 10),
            Pair("ICAO Plan", 11),
            Pair("[Airport Plates]", 12),
            Pair("Enroute Chart", 13),
            Pair("GPS RAIM Prediction", 14),
            Pair("Passengers", 1000),
            Pair("GAR", 1001),
            Pair("APIS", 1002)
        )
}
