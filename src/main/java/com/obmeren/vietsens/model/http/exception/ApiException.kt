/*
 * Exception with a message and a numeric code that stays 0 unless one is given.
 */
package com.obmeren.vietsens.model.http.exception

/**
 * custom Exception
 */
class ApiException : Exception {

    var code:Int = 0

    constructor(msg:String) : super(msg)

    constructor(msg:String,code:Int):super(msg){
        this.code = code
    }

}
