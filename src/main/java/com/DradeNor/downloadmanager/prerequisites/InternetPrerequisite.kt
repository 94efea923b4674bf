/*
 * Acts as a download prerequisite that is met only while ConnectionDetector reports an internet
 * connection.
 */
package com.DradeNor.downloadmanager.prerequisites

import utils.ConnectionDetector

class InternetPrerequisite : Prerequisite {

    override fun getType(): String = InternetPrerequisite::class.java.simpleName

    override fun isPass(): Boolean {
        return ConnectionDetector.isConnectedToInternet()
    }
}
