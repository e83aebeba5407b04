/*
 * Tests DatabaseProperties as a mutable string map stored through an Exposed database, giving each
 * test its own in-memory H2 database. The tests cover the return values of put and get, bulk puts,
 * removal and clearing, and data that outlives one instance on the same connection. They also
 * cover separate stores chosen by a second name argument, and the entries, keys and values views,
 * including writes and removals made through their iterators.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.sql.Database
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DatabasePropertiesTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between transactions, so rows written
     * earlier are still there later; each test passes its own name so no two tests share data.
     */
    private fun database(name: String) = Database.connect("jdbc:h2:mem:$name;DB_CLOSE_DELAY=-1")

    @Test
    fun storeAndRead() {
        val props = DatabaseProperties(database("read"))
        assertNull(props.put("a", "1"))
        assertEquals("1", props["a"])
        // put returns the previous value, so replacing "1" with "2" returns "1".
        assertEquals("1", props.put("a", "2"))
        assertEquals("2", props["a"])
        assertNull(props["missing"])
        assertTrue(props.containsKey("a"))
        assertFalse(props.containsKey("missing"))
        assertTrue(props.containsValue("2"))
        assertFalse(props.containsValue("1"))
    }

    @Test
    fun storeMany() {
        val props = DatabaseProperties(database("many"))
        props["a"] = "1"
        // putAll overwrites existing keys, so "a" goes from 1 to 2 while "b" is added.
        props.putAll(mapOf("a" to "2", "b" to "3"))
        assertEquals("2", props["a"])
        assertEquals("3", props["b"])
    }

    @Test
    fun delete() {
        val props = DatabaseProperties(database("delete"))
        props.putAll(mapOf("a" to "1", "b" to "2"))
        assertEquals("1", props.remove("a"))
        assertFalse(props.containsKey("a"))
        // Removing a key that is already gone returns null and does not throw.
        assertNull(props.remove("a"))
        props.clear()
        assertNull(props["b"])
    }

    @Test
    fun openStore() {
        val db = database("open")
        val first = DatabaseProperties(db)
        assertTrue(first.isEmpty())
        first.putAll(mapOf("a" to "1", "b" to "2"))
        assertEquals(2, first.size)
        assertFalse(first.isEmpty())
        // A second instance on the same connection sees the first instance's rows, so the data
        // lives in the database, not in the object.
        val later = DatabaseProperties(db)
        assertEquals(2, later.size)
        assertFalse(later.isEmpty())
        assertEquals("1", later["a"])
        // The name argument keeps stores apart: "other" starts empty, and writing "a" there leaves
        // the default store's "a" at 1.
        val other = DatabaseProperties(db, "other")
        assertTrue(other.isEmpty())
        other["a"] = "3"
        assertEquals("1", later["a"])
        assertEquals("3", other["a"])
    }

    @Test
    fun views() {
        val db = database("views")
        DatabaseProperties(db).putAll(mapOf("a" to "1", "b" to "2", "c" to "3"))
        val props = DatabaseProperties(db)
        assertEquals(mapOf("a" to "1", "b" to "2", "c" to "3"), props.entries.associate { it.key to it.value })
        assertEquals(setOf("a", "b", "c"), props.keys.toSet())
        assertEquals(listOf("1", "2", "3"), props.values.sorted())

        props.entries.first { it.key == "a" }.setValue("9")
        assertEquals("9", props["a"])

        val entries = props.entries.iterator()
        // Calling remove before any next throws IllegalArgumentException here.
        assertFailsWith<IllegalArgumentException> { entries.remove() }
        val removedEntry = entries.next().key
        entries.remove()
        assertFalse(props.containsKey(removedEntry))

        val keys = props.keys.iterator()
        val removedKey = keys.next()
        keys.remove()
        assertFalse(props.containsKey(removedKey))
        // One entry was removed through the entries iterator and one through the keys iterator, so
        // one of three is left, and every view reports that count.
        assertEquals(listOf(1, 1, 1, 1), listOf(props.size, props.entries.size, props.keys.size, props.values.size))

        assertFailsWith<UnsupportedOperationException> { props.keys.add("d") }
        assertFailsWith<UnsupportedOperationException> { props.values.add("4") }
    }

}
