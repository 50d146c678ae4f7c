/*
 * Declares an open class with no members, so it can be subclassed.
 */
package app.search.find

open class BaseFinder
