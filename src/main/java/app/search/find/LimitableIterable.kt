/*
 * Adds limit to Source, returning another Source of the same element type for a count.
 */
package app.search.find

interface LimitableIterable<T> : Source<T> {

    fun limit(count: Int): Source<T>
}
