/*
 * Empty marker class; it has no fields, so instances differ only by type.
 */
package com.DradeNor.activity.shop

class EventOpenShop
