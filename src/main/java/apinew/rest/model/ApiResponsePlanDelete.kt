package apinew.rest.model

/**
 * Response for delete of flight plan.
 */
class ApiResponsePlanDelete : ApiResponse()
