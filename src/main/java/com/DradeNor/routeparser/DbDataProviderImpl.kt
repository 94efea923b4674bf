/*
 * Supplies the route parser with its lookup sources: seven data access objects taken from the SQL
 * route part provider that Db returns.
 */
package com.DradeNor.routeparser

import com.DradeNor.database.Db
import unnamed.DataSource
import unnamed.DbDataProvider

class DbDataProviderImpl: DbDataProvider {

    override fun provideData(): List<DataSource> {
        val provider = Db.getRoutePartProviderSQL()
        return listOf(
            provider.airportDAL, provider.waypointDAL, provider.userPointDAL,
            provider.vrpPointDAL, provider.airwayDAL, provider.airwayNatDAL,
            provider.sidStarDAL
        )
    }
}
