/*
 * A Serializable wrapper around one wallpaper url.
 */
package com.prisanex.app.activity.bean

import java.io.Serializable

class WallPaperBean(val url: String) : Serializable
