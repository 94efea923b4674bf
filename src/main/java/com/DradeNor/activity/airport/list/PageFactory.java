package com.DradeNor.activity.airport.list;

/**
 * This interface serves as single point for creating new items and initializing them before
 * using
 *
 * @param <T> - type of objects that we produce
 */
public interface PageFactory<T> {
    /**
     * Get size of pages set
     *
     * @return size of pages set
     */
    int size();

    /**
     * Create a single page {@link T} for the given page
     *
     * @param page page to create
     * @return item {@link T}
     */
    T createFragment(AirportsPage page);

    /**
     * Gets page title by index
     *
     * @param index of item
     * @return tab title {@link CharSequence}
     */
    CharSequence getTitle(int index);
}
