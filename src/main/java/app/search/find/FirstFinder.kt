/*
 * Suspending finder template: findFirst takes an iterator from the source and hands it to the
 * subclass's firstMatch.
 */
package app.search.find

abstract class FirstFinder<T>  {

    suspend fun findFirst(source: Source<out T>) {
        firstMatch(source.iterator())
    }

    abstract suspend fun firstMatch(iterator: Iterator<T>)

    abstract suspend fun matches(value: T)
}
