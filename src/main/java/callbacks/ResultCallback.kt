/*
 * A two-method callback: one success value or one Throwable.
 */
package callbacks

interface ResultCallback {
    fun onSuccess(value: Any?)

    fun onError(error: Throwable)
}
