/*
 * Binds the base service to FORECAST_REQUEST_BY_ID, sending EXTRA_CITY_ID, or 0 when it is absent.
 */
package com.caldano.owm.service;

/*
    The 5-day forecast in 3-hour steps of a city by OpenWeatherMap id (forecast?id=)
 */
public class ForecastIdService extends AbstractOWMService {
    public ForecastIdService() {
        super(RequestType.FORECAST_REQUEST_BY_ID, "forecast", true);
    }
}
