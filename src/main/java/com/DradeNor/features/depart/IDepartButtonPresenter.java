/*
 * Entry point for a Depart button press, handled by DepartButtonPresenter.
 */
package com.DradeNor.features.depart;

public interface IDepartButtonPresenter {
    void actionDepart();
}
