/*
 * Supplies one value on request, possibly null.
 */
package supply

interface ValueSupplier {
    fun get(): Any?
}
