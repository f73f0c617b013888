/*
 * Passes WEATHER_REQUEST, the "weather" path and a false flag to AbstractOWMService; adds nothing.
 */
package com.caldano.owm.service;

/*
    The current weather of a city by name (weather?q=)
 */
public class WeatherService extends AbstractOWMService {
    public WeatherService() {
        super(RequestType.WEATHER_REQUEST, "weather", false);
    }
}
