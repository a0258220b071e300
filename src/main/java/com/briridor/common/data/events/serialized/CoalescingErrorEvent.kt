package com.briridor.common.data.events.serialized

/**
 * Error event that can stand for several occurrences of the same error.
 */
abstract class CoalescingErrorEvent : LogEvent() {

    /**
     * Number of occurrences of this error represented by the event.
     */
    open var eventDataInstances: Int = 1
}
