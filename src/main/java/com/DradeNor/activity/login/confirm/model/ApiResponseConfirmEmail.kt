/*
 * Adds an optional LoginData payload to the ApiResponse base type.
 */
package com.DradeNor.activity.login.confirm.model

import apinew.model.LoginData
import apinew.rest.model.ApiResponse

data class ApiResponseConfirmEmail(val data: LoginData?) : ApiResponse()
