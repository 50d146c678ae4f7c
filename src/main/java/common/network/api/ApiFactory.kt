/*
 * Builds the Retrofit client for ApiService, with Gson parsing replies; the base URL comes from
 * SettingsStore under "api_base_url", falling back to the api_base_url string resource.
 */
package common.network.api

import com.app.core.App
import com.fh.wallpaper.moe.R
import common.core.utils.SettingsStore
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiFactory(val type: Int) {

    fun createService(): ApiService {
        val baseUrl = SettingsStore.getString("api_base_url", App.getContext().getString(R.string.api_base_url))
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
