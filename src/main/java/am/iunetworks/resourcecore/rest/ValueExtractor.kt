/*
 * key is lateinit, so reading it unassigned throws; subclasses supply getActualValue.
 */
package am.iunetworks.resourcecore.rest

abstract class ValueExtractor<T> {

    lateinit var key : String

    abstract fun getActualValue() : T
}
