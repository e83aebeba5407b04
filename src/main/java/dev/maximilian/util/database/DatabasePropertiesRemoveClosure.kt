/*
 * Deletes one key from the owner's property table and returns its former value.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.deleteWhere

class DatabasePropertiesRemoveClosure(val owner:DatabaseProperties, val key:String): (Transaction) -> String? {
    override fun invoke(p1: Transaction): String? {
        // An absent key returns null and issues no delete.
        return owner.get(key)?.let {
            owner.propertyTable.deleteWhere(op = { owner.propertyTable.id eq key })
            it
        }
    }
}
