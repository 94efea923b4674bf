/*
 * Defines a named condition that a caller can check for a pass.
 */
package com.DradeNor.downloadmanager.prerequisites;

public interface Prerequisite {
    String getType();

    boolean isPass();
}
