package apinew.model

class AccDetailsToUserData {
    companion object {
        /**
         * Service end, package id and billing details are set to empty strings; the mobile phone,
         * its confirmation flag and the title are copied from the account data.
         */
        fun copy(accData: GetAccDetailsData): UserData {
            return UserData(
                accData.id, accData.first_name, accData.last_name, accData.email, "", "",
                accData.mobile_phone, accData.mobile_phone_confirmed, accData.title, ""
            )
        }
    }

}
