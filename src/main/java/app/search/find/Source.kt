/*
 * Declares a generic contract for anything that can supply an iterator over T elements.
 */
package app.search.find

interface Source<T> {

    fun iterator(): Iterator<T>
}
