package com.DradeNor.downloadmanager.prerequisites

import utils.ConnectionDetector

/**
 * Passes only while ConnectionDetector reports an internet connection.
 */
class InternetPrerequisite : Prerequisite {

    override val type: String
        get() = InternetPrerequisite::class.java.simpleName

    override fun isPass(): Boolean {
        return ConnectionDetector.isConnectedToInternet()
    }
}
