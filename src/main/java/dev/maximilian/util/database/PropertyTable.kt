/*
 * Key-value table with a string primary key column named key and text values.
 */
package dev.maximilian.util.database

class PropertyTable(name:String="properties"): StringIdTable(name, columnName = "key") {
    val value = text("value")
}
