/*
 * Binds the abstract RouteParser to this package's database sources and segment creators; each
 * getter call returns a new instance.
 */
package com.DradeNor.routeparser

import com.DradeNor.routeparser.creators.RoutePartCreatorsProviderImpl
import unnamed.DbDataProvider
import unnamed.RouteParser
import unnamed.RoutePartCreatorsProvider

class RouteParserImpl: RouteParser() {

    override fun getDbDataProvider(): DbDataProvider = DbDataProviderImpl()
    override fun getRoutePartCreatorProvider(): RoutePartCreatorsProvider = RoutePartCreatorsProviderImpl()
}
