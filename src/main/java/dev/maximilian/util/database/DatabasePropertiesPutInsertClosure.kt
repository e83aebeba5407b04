/*
 * Fills an insert statement with the key and value held by a put closure, so the new row stores
 * the key as its EntityID and the given value.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.dao.id.EntityID
import org.jetbrains.exposed.sql.statements.InsertStatement

internal class DatabasePropertiesPutInsertClosure(private val closure: DatabasePropertiesPutClosure) : (PropertyTable, InsertStatement<Number>) -> Unit {

    override fun invoke(table: PropertyTable, statement: InsertStatement<Number>) {
        statement[closure.owner.propertyTable.id] = EntityID(closure.key, closure.owner.propertyTable)
        statement[closure.owner.propertyTable.value] = closure.value
    }

}
