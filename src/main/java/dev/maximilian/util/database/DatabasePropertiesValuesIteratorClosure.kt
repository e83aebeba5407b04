/*
 * Maps a property entry to its value alone, dropping the key.
 */
package dev.maximilian.util.database

object DatabasePropertiesValuesIteratorClosure:(Map.Entry<String,String>) -> String {
    override fun invoke(p1: Map.Entry<String, String>): String = p1.value
}
