/*
 * Defines a table whose key is a string column named "name" of up to 50 characters, plus an entity
 * class over it. In one in-memory H2 database, the test checks that an entity created under a
 * string id is found by that id in a later transaction. It also checks that an unknown id yields
 * null, that a changed field persists, and that the id is stored in the "name" column.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.dao.id.EntityID
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.transactions.transaction
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

object Users : StringIdTable("users", columnName = "name", length = 50) {
    val age = integer("age")
}

class User(id: EntityID<String>) : StringEntity(id) {
    companion object : StringEntityClass<User>(Users)

    var age by Users.age
}

class StringEntityTest {

    @Test
    fun stringIds() {
        val db = Database.connect("jdbc:h2:mem:entities;DB_CLOSE_DELAY=-1")
        transaction(db) {
            SchemaUtils.create(Users)
            User.new("alice") { age = 30 }
        }
        transaction(db) {
            assertEquals(30, User.findById("alice")?.age)
            assertNull(User.findById("bob"))
            User.findById("alice")!!.age = 31
        }
        transaction(db) {
            assertEquals(31, User.findById("alice")?.age)
            assertEquals("alice", exec("SELECT name FROM users") { it.next(); it.getString(1) })
        }
    }

}
