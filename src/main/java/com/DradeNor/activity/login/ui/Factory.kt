package com.DradeNor.activity.login.ui

/**
 * Universal factory that provide possibility to create some object instance based on id and provide title for
 * particular position
 */
interface Factory<out T> {
    /**
     * Return quantity of entities that can be created
     */
    fun size(): Int

    /**
     * Create certain instance of object based on unique id
     */
    fun createFragment(id: Int): T

    /**
     * Return title for particular created instance
     */
    fun getTitle(position: Int): CharSequence
}
