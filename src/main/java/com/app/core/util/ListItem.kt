/*
 * Pairs a list element with its position, as findWithIndex returns.
 */
package com.app.core.util

data class ListItem<T> (var t:T?,var index: Int)
