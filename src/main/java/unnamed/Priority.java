/*
 * Five constants whose ordinals follow declaration order, IMMEDIATE first.
 */
package unnamed;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
    priority;
}
