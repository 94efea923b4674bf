/*
 * Gson target for account details; the class has a no-argument constructor, so any key missing
 * from the JSON keeps its default of an empty string or a fresh BillingDetailsData.
 */
package apinew.model

import com.google.gson.annotations.SerializedName
class GetAccDetailsData {

    companion object {
        const val CONFIRMED = "1"
    }

    var id: String? = ""
    var email: String? = ""
    var first_name: String? = ""
    var last_name: String? = ""
    var mobile_phone: String? = ""
    var mobile_phone_confirmed: String? = ""
    var title: String? = ""

    @SerializedName("billing_details")
    var billingDetails = BillingDetailsData()
}
