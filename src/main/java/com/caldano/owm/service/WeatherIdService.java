/*
 * Passes WEATHER_REQUEST_BY_ID, the "weather" path and a true flag to AbstractOWMService; adds
 * nothing.
 */
package com.caldano.owm.service;

/*
    The current weather of a city by OpenWeatherMap id (weather?id=)
 */
public class WeatherIdService extends AbstractOWMService {
    public WeatherIdService() {
        super(RequestType.WEATHER_REQUEST_BY_ID, "weather", true);
    }
}
