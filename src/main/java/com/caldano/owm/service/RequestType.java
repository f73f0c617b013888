/*
 * Six constants: the three request kinds by name, then the same three by id.
 */
package com.caldano.owm.service;

/*
    The kinds of request that RequestReceiver serves, one per action and service
 */
public enum RequestType {
    WEATHER_REQUEST,
    FORECAST_REQUEST,
    DAILY_FORECAST_REQUEST,
    WEATHER_REQUEST_BY_ID,
    FORECAST_REQUEST_BY_ID,
    DAILY_FORECAST_REQUEST_BY_ID
}
