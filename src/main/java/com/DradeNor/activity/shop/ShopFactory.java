/*
 * Builds shop pages by position for a given display currency.
 */
package com.DradeNor.activity.shop;

public interface ShopFactory<T> {

    int getPageCount();

    T getShopPage(int position, RRCurrency currency);
}
