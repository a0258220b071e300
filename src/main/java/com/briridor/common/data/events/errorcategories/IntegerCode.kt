package com.briridor.common.data.events.errorcategories

/**
 * [IntegerCode] creates an [Code] that uses an [Int] for the value and a [String] for the description
 */
class IntegerCode(val value: Int, val description: String) : Code {
    /**
     * Lets callers build a Code with any value outside the enums.
     */
    override fun value()  = value
    override fun description() = description

}
