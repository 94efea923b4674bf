/*
 * Builds the Gson request body for a paged plan listing, turning the job type given to
 * generateRequest into a status string and a template flag.
 */
package apinew.rest.model

import apinew.jobs.plans.AbstractPlansJob
import com.google.gson.annotations.SerializedName
class ApiPlansRequest(@SerializedName("status") val status: String,
                      @SerializedName("page_size") val pageSize: Long,
                      @SerializedName("page") val page: Long = 1,
                      @SerializedName("is_template") var isTemplate: Long = 0) {

    companion object {
        fun generateRequest(type: AbstractPlansJob.Type, pageSize: Long, page: Long): ApiPlansRequest {
            return when(type) {
                AbstractPlansJob.Type.ACTIVE -> ApiPlansRequest(status = "active", pageSize = pageSize, page = page, isTemplate = 0)
                AbstractPlansJob.Type.DRAFTS -> ApiPlansRequest(status = "draft", pageSize = pageSize, page = page, isTemplate = 0)
                AbstractPlansJob.Type.HISTORIC -> ApiPlansRequest(status = "historic", pageSize = pageSize, page = page, isTemplate = 0)
                // TEMPLATES shares the status draft with DRAFTS and differs only by isTemplate =
                // 1; any other type falls back to a non-template draft request.
                AbstractPlansJob.Type.TEMPLATES -> ApiPlansRequest(status = "draft", pageSize = pageSize, page = page, isTemplate = 1)
                else -> ApiPlansRequest(status = "draft", pageSize = pageSize, page = page, isTemplate = 0)
            }
        }

        /**
         * Shortcut for the first page: for example, generateRequest(ACTIVE, 20) gives status
         * active, page 1, page_size 20 and is_template 0.
         */
        fun generateRequest(type: AbstractPlansJob.Type, pageSize: Long): ApiPlansRequest {
            return generateRequest(type, pageSize, 1)
        }
    }

}
