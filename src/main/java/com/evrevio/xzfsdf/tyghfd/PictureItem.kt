/*
 * Wraps one drawable resource id. As a data class, two items with the same id are equal.
 */
package com.evrevio.xzfsdf.tyghfd

data class PictureItem(val imageId: Int)
