/*
 * Services deliver each call's outcome through it, either as a typed result or as a text status.
 */
package com.belranix.vyrtrack.model.callback

/**
 * A service reports one outcome per call: the parsed result, or a status such as the server's msg
 * or "error_data", "error_exception", "error_response".
 */
interface ICallback<T> {
    fun onSuccess(result: T)
    fun onFailed(status: String)
}
