/*
 * Paged payload. When not filled in, total keeps its default of 0 and rows stays null.
 */
package com.obmeren.vietsens.model.http.response

class BaseResponseList<out T> {
    val total: Int = 0
    val rows: List<T>? = null
}
