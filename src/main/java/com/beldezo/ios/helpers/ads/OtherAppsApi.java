/*
 * Retrofit call that fetches the other-apps list, relative to the base URL, as AppInfo objects.
 */
package com.beldezo.ios.helpers.ads;

import retrofit2.Call;
import retrofit2.http.GET;

import java.util.ArrayList;

/*
    Interface for Retrofit for downloading app list
 */
public interface OtherAppsApi {
    @GET("otherapps.php")
    Call<ArrayList<AppInfo>> listOtherApps();
}
