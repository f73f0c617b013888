/*
 * Robolectric tests of RequestReceiver as another app would use it: a broadcast asks for weather,
 * the receiver picks and starts an OWM service, and the result or failure is broadcast back to the
 * asking package. ask sends the request and returns the started service intent; run then builds
 * that service by hand and pumps it until it stops itself; broadcast finds the newest reply. Each
 * test gets a fresh local weather server on port 80, answering from the cities file, and a cleared
 * started-service queue. Some tests change OpenWeatherMapClient's shared state, such as the
 * weather-enabled flag.
 */
package com.caldano.owm.service;

import static com.caldano.owm.service.OpenWeatherMapClient.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.example.standin.WeatherServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Other apps' requests to RequestReceiver, answered by the stand-in OpenWeatherMap (stubs/owm). */
@RunWith(RobolectricTestRunner.class)
public class RequestReceiverTest {
    /**
     * Package the replies must be addressed to; every success and failure check compares against
     * it.
     */
    private static final String ASKING_APP = "com.example.weatherapp";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Empties the started-service queue so nextStartedService sees only services started by
        // this test.
        shadowOf(app).clearStartedServices();
        server = WeatherServer.start(new File("stubs/owm/cities.json"), 80);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Broadcasts a request as another app would; gives the service it started, or null. */
    private Intent ask(String action, Object city) {
        // Every request carries the source package;
        // requestsWithoutTheSourceOrWithWeatherOffAreIgnored shows a request without it starts
        // nothing.
        Intent request = new Intent("com.caldano.weather." + action).putExtra(EXTRA_REQUEST_SOURCE, ASKING_APP);
        // An Integer city is sent as a city id, anything else as a city name.
        if (city instanceof Integer) {
            request.putExtra(EXTRA_CITY_ID, (Integer) city);
        } else {
            request.putExtra(EXTRA_CITY_NAME, (String) city);
        }
        app.sendBroadcast(request.putExtra(EXTRA_UNITS, "metric"));
        // Idling delivers the broadcast to the receiver, which starts its service synchronously in
        // that step.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStartedService(app);
    }

    /** The next service the app started, past the Facebook SDK's binds to Play services (no component). */
    public static Intent nextStartedService(Application app) {
        Intent started;
        // Skips started intents that have no component; the loop ends on null once the queue is
        // empty.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    /** Runs the started service until it stops itself; gives the last broadcast of the action. */
    private Intent run(Class<? extends AbstractOWMService> clazz, Intent started, String action) throws Exception {
        // Checks the receiver chose the expected service before running it.
        assertEquals(clazz.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with the intent the receiver started, flags 0 and
        // start id 1.
        AbstractOWMService service = Robolectric.buildService(clazz, started).create().startCommand(0, 1).get();
        // Polls for up to 10 seconds: the sleep gives the service's background fetch time, and
        // idleFor runs whatever it posts to the main looper. Hitting the deadline does not fail
        // here; the lookup below just finds no matching broadcast or an older one.
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(service).isStoppedBySelf()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return broadcast(action);
    }

    /**
     * Scans from the end so the newest broadcast with the action wins; null when none was sent.
     */
    private Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    /**
     * Request type and failure cause travel as their enum names in string extras.
     */
    private static void assertFailure(Intent failure, RequestType type, RequestFailureCause cause) {
        assertEquals(ASKING_APP, failure.getPackage());
        assertEquals(type.name(), failure.getStringExtra(EXTRA_REQUEST_TYPE));
        assertEquals(cause.name(), failure.getStringExtra(EXTRA_FAILURE_CAUSE));
    }

    @Test
    public void eachActionStartsItsServiceAndTheAskingAppGetsTheWeatherOfItsCity() throws Exception {
        // Trace for row 4: action ACTION_UPDATE_WEATHER_ID with id 756135 must start
        // WeatherIdService and answer with the city named Warsaw at about 8.45 °C.
        Object[][] requests = { // action, service, city asked for, city answered, its base temperature in °C
                {"ACTION_UPDATE_WEATHER", WeatherService.class, "London", "London", 11.05},
                {"ACTION_UPDATE_FORECAST", ForecastService.class, "Paris", "Paris", 13.75},
                {"ACTION_UPDATE_DAILY_FORECAST", DailyForecastService.class, "New York", "New York", 15.25},
                {"ACTION_UPDATE_WEATHER_ID", WeatherIdService.class, 756135, "Warsaw", 8.45},
                {"ACTION_UPDATE_FORECAST_ID", ForecastIdService.class, 2643743, "London", 11.05},
                {"ACTION_UPDATE_DAILY_FORECAST_ID", DailyForecastIdService.class, 2988507, "Paris", 13.75}};
        for (Object[] request : requests) {
            @SuppressWarnings("unchecked")
            Intent answer = run((Class<? extends AbstractOWMService>) request[1], ask((String) request[0], request[2]),
                    ACTION_REQUEST_RESULT);
            assertEquals(ASKING_APP, answer.getPackage());
            JSONObject json = new JSONObject(answer.getStringExtra(EXTRA_RESULT));
            // Forecast answers wrap entries in "list" and are checked on the first entry; current
            // weather is a single flat object.
            JSONObject first = json.has("list") ? json.getJSONArray("list").getJSONObject(0) : json;
            // Current and 3-hour entries keep the temperature at main.temp, while daily entries
            // have temp.day.
            double temp = first.has("main") ? first.getJSONObject("main").getDouble("temp")
                    : first.getJSONObject("temp").getDouble("day");
            // The city name sits at the top for current weather and under city for forecasts.
            assertEquals(request[3], json.has("name") ? json.getString("name") : json.getJSONObject("city").getString("name"));
            // Allows 6 degrees either way around the base temperature.
            assertEquals((Double) request[4], temp, 6); // within the city's daily swing
        }
    }

    @Test
    public void aSecondRequestWithinTheRefractoryPeriodGetsTheFailureInstead() {
        // The first request's service is never run; starting it is enough to open the refractory
        // period.
        ask("ACTION_UPDATE_WEATHER", "London");
        // The second request within the period starts no service and gets a REFRACTORY_PERIOD
        // failure for a weather request instead.
        assertNull(ask("ACTION_UPDATE_WEATHER", "Paris"));
        assertFailure(broadcast(ACTION_REQUEST_FAILED), RequestType.WEATHER_REQUEST, RequestFailureCause.REFRACTORY_PERIOD);
    }

    @Test
    public void aFailedFetchGoesBackAsTheFailure() throws Exception {
        // City id 1 is not in the cities file, so the fetch fails with API_ERROR.
        Intent failure = run(WeatherIdService.class, ask("ACTION_UPDATE_WEATHER_ID", 1), ACTION_REQUEST_FAILED);
        assertFailure(failure, RequestType.WEATHER_REQUEST_BY_ID, RequestFailureCause.API_ERROR); // unknown city

        // With the server down, the forecast fetch cannot connect and fails with NETWORK_ERROR.
        server.stop(0);
        failure = run(ForecastService.class, ask("ACTION_UPDATE_FORECAST", "London"), ACTION_REQUEST_FAILED);
        assertFailure(failure, RequestType.FORECAST_REQUEST, RequestFailureCause.NETWORK_ERROR);
    }

    @Test
    public void requestsWithoutTheSourceOrWithWeatherOffAreIgnored() {
        // No source extra: nothing is started.
        app.sendBroadcast(new Intent("com.caldano.weather.ACTION_UPDATE_WEATHER").putExtra(EXTRA_CITY_NAME, "London"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedService(app));

        // With weather off, a request starts nothing and broadcasts no failure, and permission for
        // the next weather request is still granted afterwards.
        OpenWeatherMapClient.get().setWeatherEnabled(false);
        assertNull(ask("ACTION_UPDATE_WEATHER", "London"));
        assertNull(broadcast(ACTION_REQUEST_FAILED));
        assertTrue(OpenWeatherMapClient.get().getPermissionForRequest(RequestType.WEATHER_REQUEST));
    }
}
