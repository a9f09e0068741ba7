package com.obmeren.vietsens.model.http.response

/**
 * The envelope every BaseApi answer comes in: a status code (200 is success), an optional message
 * and the payload. Gson fills the fields; data is null when the answer carries none.
 */
class BaseHttpResponse<T>(
        val code: Int,
        val message: String?,
        val data: T
)
