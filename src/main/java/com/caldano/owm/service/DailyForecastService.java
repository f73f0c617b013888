/*
 * Binds the base service to DAILY_FORECAST_REQUEST; the city comes from EXTRA_CITY_NAME, or else
 * the stored city.
 */
package com.caldano.owm.service;

/*
    The daily forecast of a city by name (forecast/daily?q=)
 */
public class DailyForecastService extends AbstractOWMService {
    public DailyForecastService() {
        super(RequestType.DAILY_FORECAST_REQUEST, "forecast/daily", false);
    }
}
