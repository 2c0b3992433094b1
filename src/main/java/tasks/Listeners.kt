/*
 * Three one-method callbacks: a success value, an exception and a bare signal.
 */
package tasks

interface SuccessListener {
    fun onSuccess(value: Any?)
}

interface FailureListener {
    fun onFailure(error: Exception)
}

interface CancelListener {
    fun signal()
}
