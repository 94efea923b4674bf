/*
 * Response type that declares no fields of its own beyond those of ApiResponse.
 */
package apinew.rest.model

class ApiResponseDeleteUserDoc : ApiResponse()
