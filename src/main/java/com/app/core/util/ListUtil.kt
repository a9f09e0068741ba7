/*
 * List extensions that map, filter, search and compare lists, walking each in order with plain
 * loops.
 */
package com.app.core.util

/**
 * Returns this same list cast unchecked if every element is a T, else null; an empty list passes.
 */
inline fun <reified T> List<*>.asListOfType(): List<T>? {
    return if (this.all { it is T })
        this as List<T>
    else
        null
}

/**
 * Two nulls are equal through ==, one null gives false, and differing sizes give false before any
 * element is compared.
 */
fun <T> List<T>?.compare(other:List<T>?):Boolean{
    return if (this == other)
        true
    else if (this == null || other == null)
        false
    else if (this.size!=other.size)
        false
    else {
        for (x in this.indices){
            if(!this[x].compare(other[x]))return false
        }
        return true
    }
}

/**
 * A null receiver gives false even when other is null too; otherwise equals decides.
 */
infix fun <T> T?.compare(other:T?):Boolean{
    return if (this!=null){
        return this.equals(other)
    }else
        false
}

/**
 * Keeps only non-null results, so the output can be shorter than the input.
 */
fun <T,E> List<T>.select(condition:(T)->E?):List<E>{
    val list = ArrayList<E>()
    if (this.isNotEmpty()){
        for (x in this){
            val value = condition(x)
            if (value!=null)list.add(value)
        }
    }
    return list
}

infix fun <T> List<T>.forEach(condition:(T, Int)->Unit){
    if (this.isNotEmpty()){
        var x = 0
        for (i in this){condition(i,x++)}
    }
}

infix fun <T> List<T>.find(condition:(T)->Boolean):T ?{
    if (this.isNotEmpty()){
        for (i in this){
            if (condition(i))return i
        }
    }
    return null
}
/**
 * For [a, b] where only b matches, returns ListItem(b, 1).
 */
infix fun <T> List<T>.findWithIndex(condition:(T)->Boolean):ListItem<T> ?{
    if (this.isNotEmpty()){
        var x = 0
        for (i in this){
            if (condition(i))return ListItem(i,x)
            x++
        }
    }
    return null
}
/**
 * Gives -1 when nothing matches, including on an empty list.
 */
infix fun <T> List<T>.findPos(condition:(T)->Boolean):Int{
    if (this.isNotEmpty()){
        var x = 0
        for (i in this){
            if (condition(i))return x
            x++
        }
    }
    return -1
}
infix fun <T> List<T>.where(condition:(T)->Boolean):List<T>{
    val list = ArrayList<T>()
    if (this.isNotEmpty()){
        for (i in this){
            if (condition(i)) list.add(i)
        }
    }
    return list
}
