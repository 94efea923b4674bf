package com.DradeNor.routeparser.creators
