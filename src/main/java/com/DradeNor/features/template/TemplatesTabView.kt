/*
 * Callbacks the templates presenter uses to switch the templates tab on or off.
 */
package com.DradeNor.features.template

interface TemplatesTabView {

    fun onTemplatesEnabled()

    fun onTemplatesDisabled()
}
