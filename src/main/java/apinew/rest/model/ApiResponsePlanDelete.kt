package apinew.rest.model

/**
 * Response for delete of flight plan.
 */
internal class ApiResponsePlanDelete : ApiResponse()
