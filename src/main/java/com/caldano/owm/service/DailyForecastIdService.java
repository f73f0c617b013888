/*
 * Binds the base service to DAILY_FORECAST_REQUEST_BY_ID; a missing EXTRA_CITY_ID is sent as 0.
 */
package com.caldano.owm.service;

/*
    The daily forecast of a city by OpenWeatherMap id (forecast/daily?id=)
 */
public class DailyForecastIdService extends AbstractOWMService {
    public DailyForecastIdService() {
        super(RequestType.DAILY_FORECAST_REQUEST_BY_ID, "forecast/daily", true);
    }
}
