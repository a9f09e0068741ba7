/*
 * Mutable user record with timestamps held as strings and a nullable id.
 */
package com.obmeren.vietsens.model.bean

class User(var createdAt: String, var id: Long?, var name: String, var updatedAt: String)
