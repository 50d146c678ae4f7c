/*
 * Declares an IOException subtype with no message, cause or extra state.
 */
package app.core.io

import java.io.IOException

class ReadFailureException: IOException()
