/*
 * Base entity class for StringEntity subtypes stored in a String-keyed IdTable.
 */
package dev.maximilian.util.database

import org.jetbrains.exposed.dao.EntityClass
import org.jetbrains.exposed.dao.id.IdTable

abstract class StringEntityClass<E:StringEntity>(table: IdTable<String>, entityType: Class<E>?=null):EntityClass<String,E>(table,entityType)
