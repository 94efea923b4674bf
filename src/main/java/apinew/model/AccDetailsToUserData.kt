package apinew.model

class AccDetailsToUserData {
    companion object {
        /**
         * Mobile code, mobile number and password are always set to empty strings. Only
         * mobilePhone is copied from the account data.
         */
        fun copy(accData: GetAccDetailsData): UserData {
            return UserData(
                id = accData.id,
                firstName = accData.first_name,
                lastName = accData.last_name,
                email = accData.email,
                mobileNumber = "",
                mobileCode = "",
                mobilePhone = accData.mobile_phone,
                mobilePhoneConfirmed = accData.mobile_phone_confirmed,
                title = accData.title,
                password = ""
            )
        }
    }

}
