/*
 * Abstract contract that subclasses implement to save and load string data by name.
 */
package am.iunetworks.resourcecore.storage

abstract class LocalStorage {
    abstract fun saveData(name: String, data: String)
    abstract fun loadData(name: String): String?
}
