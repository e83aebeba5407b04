/*
 * Keeps a string-to-string map in a database table and caches nothing in memory: each map call
 * runs in its own transaction against the given Database. The entries set is the core view. Its
 * iterator reads a snapshot of the rows, and keys and values wrap that iterator, so removing
 * through any view deletes the row. put, putAll and remove pass their work to closure objects that
 * run as the transaction body. init creates the table, so it exists before any other call.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.deleteAll
import org.jetbrains.exposed.sql.select
import org.jetbrains.exposed.sql.selectAll
import org.jetbrains.exposed.sql.transactions.transaction
import kotlin.collections.MutableMap.MutableEntry

/**
 * A simple property map that saves/loads itself to/from a database.
 *
 * The advantages of a map are still available, like [put], [get], etc.
 *
 * @param db the database to use
 *
 * @param tableName the name of the table to store properties in
 */
class DatabaseProperties(private val db: Database, tableName: String = "properties") : MutableMap<String, String> {

    /**
     * The table in which the properties are stored.
     */
    internal val propertyTable = PropertyTable(tableName)

    /**
     * The size of the map, counted in the database on each call.
     */
    override val size: Int
        get() = transaction(db) {
            // Counts only the id column over all rows, and the Long result is converted to Int
            // after the transaction ends.
            propertyTable.slice(propertyTable.id).selectAll().count()
        }.toInt()

    init {
        transaction(db) {
            // Creates the table or adds missing columns if needed; every member queries
            // propertyTable, so this must run first.
            SchemaUtils.createMissingTablesAndColumns(propertyTable)
        }
    }

    /**
     * Entry view that keeps the owning map, so its writes go through put and remove instead of
     * touching the table directly.
     */
    private class DatabasePropertiesEntrySet(
        private val db: Database,
        private val props: DatabaseProperties,
        private val propertyTable: PropertyTable
    ) : AbstractMutableSet<MutableEntry<String, String>>() {

        override val size: Int get() = props.size

        override fun add(element: MutableEntry<String, String>): Boolean {
            // Reports a change only when the row count differs, so replacing the value of an
            // existing key returns false even though the row is updated.
            val sizeBefore = size
            props.put(element.key, element.value)
            return sizeBefore != size
        }

        override fun iterator(): MutableIterator<MutableEntry<String, String>> {
            return object : MutableIterator<MutableEntry<String, String>> {
                /**
                 * Copies every row into memory once, when the iterator is created; later database
                 * changes are not seen. Keys arrive as EntityID, hence key.value in next.
                 */
                private val delegate = transaction(db) {
                    propertyTable.selectAll().associate { it[propertyTable.id] to it[propertyTable.value] }
                }.toMutableMap().iterator()

                private var last: MutableEntry<String, String>? = null

                override fun hasNext(): Boolean {
                    return delegate.hasNext()
                }

                override fun next(): MutableEntry<String, String> {
                    return delegate.next().run {
                        // Wraps each row so setValue writes back, and remembers it for remove.
                        SpecialEntry(props, key.value, value).apply {
                            last = this
                        }
                    }
                }

                override fun remove() {
                    // Calling remove before next, or twice in a row, fails in requireNotNull with
                    // IllegalArgumentException.
                    val last = requireNotNull(last)
                    delegate.remove()
                    // Uses the two-argument remove, which deletes only if the stored value still
                    // equals the value read into the snapshot.
                    props.remove(last.key, last.value)
                    // Reset so that a second remove needs another next.
                    this.last = null
                }
            }
        }
    }

    override fun isEmpty(): Boolean {
        return size == 0
    }

    override fun containsKey(key: String): Boolean {
        return transaction(db) {
            propertyTable.select { propertyTable.id.eq(key) }.count() != 0L
        }
    }

    override fun containsValue(value: String): Boolean {
        return transaction(db) {
            propertyTable.select { propertyTable.value.eq(value) }.count() != 0L
        }
    }

    override fun get(key: String): String? {
        return transaction(db) {
            // Null when no row has the key; otherwise the value of the first matching row.
            propertyTable.select { propertyTable.id.eq(key) }.firstOrNull()?.get(propertyTable.value)
        }
    }

    override fun clear() {
        transaction(db) {
            propertyTable.deleteAll()
        }
    }

    /**
     * Built once and shared, so keys and values iterate through this same set.
     */
    override val entries: MutableSet<MutableEntry<String, String>> = DatabasePropertiesEntrySet(db, this, propertyTable)

    override val keys: MutableSet<String> = object : AbstractMutableSet<String>() {

        override val size: Int get() = this@DatabaseProperties.size

        override fun add(element: String): Boolean {
            // A key alone cannot become a row because it has no value.
            throw UnsupportedOperationException()
        }

        override fun iterator(): MutableIterator<String> {
            return MutableDelegateIterator(this@DatabaseProperties.entries.iterator()) {
                it.key
            }
        }

    }

    override val values: MutableCollection<String> = object : AbstractMutableCollection<String>() {

        override val size: Int get() = this@DatabaseProperties.size

        override fun add(element: String): Boolean {
            throw UnsupportedOperationException()
        }

        override fun iterator(): MutableIterator<String> {
            // Maps each entry to its value through a shared closure object instead of a lambda.
            return MutableDelegateIterator(this@DatabaseProperties.entries.iterator(), DatabasePropertiesValuesIteratorClosure)
        }

    }

    override fun put(key: String, value: String): String? {
        // The closure runs as the transaction body and its result is returned as is.
        return transaction(db, DatabasePropertiesPutClosure(this, key, value))
    }

    override fun putAll(from: Map<out String, String>) {
        transaction(db, DatabasePropertiesPutAllClosure(this, from))
    }

    override fun remove(key: String): String? {
        return transaction(db, DatabasePropertiesRemoveClosure(this, key))
    }

    /**
     * Turns each element of the entry iterator into a key or value with next, and passes remove
     * straight through, so removing from keys or values deletes the row.
     */
    private class MutableDelegateIterator<T, Y>(private val delegate: MutableIterator<Y>, private val next: (Y) -> T): MutableIterator<T> {
        override fun hasNext(): Boolean {
            return delegate.hasNext()
        }

        override fun next(): T {
            return next.invoke(delegate.next())
        }

        override fun remove() {
            delegate.remove()
        }

    }

    /**
     * An entry that writes a changed value back to the database.
     */
    private class SpecialEntry(
        private val props: DatabaseProperties,
        override val key: String,
        override var value: String
    ) : MutableEntry<String, String> {

        override fun setValue(newValue: String): String {
            val old = value
            // Updates the local copy and then writes the row through put, so the entry and the
            // table match; returns the value held before.
            this.value = newValue
            props.put(key, newValue)
            return old
        }

    }

}
