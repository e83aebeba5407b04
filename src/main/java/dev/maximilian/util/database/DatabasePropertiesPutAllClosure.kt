/*
 * Writes every entry of a map into the owner's property table in one transaction: keys not yet
 * stored are inserted as new rows, and keys already present get their value updated.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.dao.id.EntityID
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.update

class DatabasePropertiesPutAllClosure(val owner:DatabaseProperties, private val from: Map<out String, String>):(Transaction) -> Unit {
    override fun invoke(p1: Transaction) {
        // The stored keys are read once and used to split the map; e.g. stored {a, b} with from
        // {b=2, c=3} inserts c and updates b.
        val databaseKeys = owner.propertyTable
            .slice(owner.propertyTable.id)
            .selectAll()
            .map { it[owner.propertyTable.id].value }

        for(entry in (from-databaseKeys).entries) owner.propertyTable.insert {
            it[owner.propertyTable.id] = EntityID(entry.key,owner.propertyTable)
            it[value] = entry.value
        }

        // keys that are already stored get their values updated
        val result = (databaseKeys intersect from.keys).associateWith { from[it] }

        for(entry in result.entries)
            if(entry.value!=null)
                owner.propertyTable.update(where = { owner.propertyTable.id eq entry.key }, body = {
                    it[owner.propertyTable.id] = EntityID(entry.key,owner.propertyTable)
                    it[owner.propertyTable.value] = entry.value!!
                })
    }
}
