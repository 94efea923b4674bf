/*
 * Holds only the id of one track, with no behavior.
 */
package utils.track

/**
 * Not a data class, so equality compares references, not trackId.
 */
class AddPointEvent(val trackId: Long)
