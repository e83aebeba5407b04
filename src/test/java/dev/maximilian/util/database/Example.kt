package dev.maximilian.util.database

import org.jetbrains.exposed.sql.Database

/**
 * Stores each `key=value` argument, removes each key given without `=`, then prints every stored property.
 */
fun main(args: Array<String>) {
    // A file database keeps properties between runs.
    val db = Database.connect("jdbc:h2:file:./target/example", driver = "org.h2.Driver")
    val properties = DatabaseProperties(db)
    for (arg in args) {
        // limit = 2 keeps later '=' in the value, so "a=b=c" stores key "a" with value "b=c".
        val parts = arg.split("=", limit = 2)
        if (parts.size == 2) properties[parts[0]] = parts[1]
        else properties.remove(arg)
    }
    for ((key, value) in properties) println("$key=$value")
}
