/*
 * Table whose id is a varchar column that serves as primary key, named id with length 255 by
 * default.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.dao.id.IdTable

open class StringIdTable(name: String="", columnName: String="id",length:Int=255): IdTable<String>(name) {
    final override val id = varchar(columnName,length).entityId()
    override val primaryKey = PrimaryKey(id)
}
