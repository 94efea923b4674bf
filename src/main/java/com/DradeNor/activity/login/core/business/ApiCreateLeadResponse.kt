package com.DradeNor.activity.login.core.business

/**
 * Answer of the lead request: the HTTP status and the server's error text, if any.
 */
class ApiCreateLeadResponse(val statusCode: Int, val error: String?)
