/*
 * Stores one key-value pair in the owner's property table and returns the previous value, or null
 * when the key was absent.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.dao.id.EntityID
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.insert
import org.jetbrains.exposed.sql.update

class DatabasePropertiesPutClosure(val owner:DatabaseProperties,val key:String,val value:String): (Transaction) -> String? {
    override fun invoke(p1: Transaction): String? {
        // The prior value decides between inserting a new row and updating the existing one.
        val old = owner.get(key)
        if(old==null) owner.propertyTable.insert(DatabasePropertiesPutInsertClosure(this))
        else owner.propertyTable.update(where = { owner.propertyTable.id eq key }, body = {
            it[owner.propertyTable.id] = EntityID(key,owner.propertyTable)
            it[owner.propertyTable.value] = this@DatabasePropertiesPutClosure.value
        })
        return old
    }
}
