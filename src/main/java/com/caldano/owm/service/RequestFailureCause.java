/*
 * Three failure reasons a request can report; declaration order fixes each ordinal.
 */
package com.caldano.owm.service;

/*
    Why a request got no weather: refused by the client, OpenWeatherMap unreachable, or an error answer
    (such as an unknown city)
 */
public enum RequestFailureCause {
    REFRACTORY_PERIOD,
    NETWORK_ERROR,
    API_ERROR
}
