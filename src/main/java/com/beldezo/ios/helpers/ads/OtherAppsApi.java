package com.beldezo.ios.helpers.ads;

import e.c.f;

import java.util.ArrayList;

/*
    Interface for Retrofit for downloading app list
 */
public interface OtherAppsApi {
    @f(a = "otherapps.php")
    e.b_2<ArrayList<AppInfo>> listOtherApps();
}
