/*
 * Holds billing details as mutable, nullable strings.
 */
package apinew.model

class BillingDetailsData {
    var type: String?
    var company_name: String?
    var vat_number: String?
    var company_reg_number: String?
    var building: String?
    var street: String?
    var postal_code: String?
    var city: String?
    var state: String?
    var country: String?

    init {
        // Every field starts as an empty string rather than null, but the types still let null be
        // assigned later.
        type = ""
        company_name = ""
        vat_number = ""
        company_reg_number = ""
        building = ""
        street = ""
        postal_code = ""
        city = ""
        state = ""
        country = ""
    }
}
