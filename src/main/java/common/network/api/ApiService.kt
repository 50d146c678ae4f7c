/*
 * Declares the HTTP endpoints as Retrofit suspend calls: the protocol link list, wallpapers
 * filtered by a type query, and feedback posting. Each reply is wrapped in ApiResponse, whose
 * message and data may be null.
 */
package common.network.api

import com.network.bean.FeedbackRequest
import com.prisanex.app.activity.bean.WallPaperBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

class ApiResponse<T>(val code: Int, val msg: String?, val data: T?)

class ProtocolItem(val protocolType: Int, val protocolUrl: String)

interface ApiService {
    @GET("protocol/list")
    suspend fun getProtocolList(): ApiResponse<List<ProtocolItem?>>

    @GET("wallpaper/list")
    suspend fun getWallpaperList(@Query("type") type: String): ApiResponse<List<WallPaperBean>>

    @POST("feedback")
    suspend fun sendFeedback(@Body request: FeedbackRequest): ApiResponse<String>
}
