/*
 * Base for Exposed DAO entities whose identifier is a String.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.dao.Entity
import org.jetbrains.exposed.dao.id.EntityID

abstract class StringEntity(id:EntityID<String>):Entity<String>(id)
