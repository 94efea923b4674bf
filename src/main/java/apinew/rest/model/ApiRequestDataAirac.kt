package apinew.rest.model

/**
 * Carries no SerializedName annotation, unlike its neighbours in this package.
 */
data class ApiRequestDataAirac(
    val data: String
)
