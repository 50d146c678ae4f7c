/*
 * Adds no members to BaseFinder, and being open, it can be subclassed further.
 */
package app.search.find

open class DefaultFinder : BaseFinder()
