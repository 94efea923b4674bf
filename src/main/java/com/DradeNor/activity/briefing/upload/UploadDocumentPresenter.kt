/*
 * Contract for starting, cancelling and replacing document uploads for a plan. Camera photos are
 * first staged in a file whose URI is handed out, and implementations also expose their own
 * lifecycle.
 */
package com.DradeNor.activity.briefing.upload

import android.net.Uri

import androidx.lifecycle.LifecycleOwner

import com.DradeNor.map.features.LifeCyclePresenter

interface UploadDocumentPresenter : LifeCyclePresenter, LifecycleOwner {
    fun actionCancel(uri: Uri?, planId: String?)
    fun actionPrepareCameraPhotoFile():Uri
    fun actionUploadCameraPhotoFile(planId: String?)
    fun actionUploadFile(uri: Uri?, planId: String?)
    fun actionUploadNonUniqueFile(uri: Uri, planId: String,docsCount:Int, replace:Boolean)

}
