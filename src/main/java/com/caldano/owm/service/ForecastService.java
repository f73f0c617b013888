/*
 * Binds the base service to FORECAST_REQUEST, using the named city or else the stored one.
 */
package com.caldano.owm.service;

/*
    The 5-day forecast in 3-hour steps of a city by name (forecast?q=)
 */
public class ForecastService extends AbstractOWMService {
    public ForecastService() {
        super(RequestType.FORECAST_REQUEST, "forecast", false);
    }
}
