/*
 * Stand-in for OpenWeatherMap's API (api.openweathermap.org, which can't be reached here): answers
 * /data/2.5/weather, /data/2.5/forecast and /data/2.5/forecast/daily for the cities of a data file
 * (stubs/owm/cities.json), found by q= (name, optionally ",country") or id=, computed from the city's
 * base temperature in Kelvin and its daily swing (warmest at 15:00 solar time), converted by units=
 * (standard, metric, imperial). An unknown city gets 404 and a missing appid 401, with the API's error JSON.
 * It listens on the address that stubs/hosts gives api.openweathermap.org.
 */
package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class WeatherServer {
    public static HttpServer start(File cities, int port) throws IOException {
        final JSONArray data;
        try {
            data = new JSONArray(new String(Files.readAllBytes(cities.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        InetAddress address = InetAddress.getByName("api.openweathermap.org");
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/data/2.5/", exchange -> {
            try {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                JSONObject city = find(data, query);
                String call = exchange.getRequestURI().getPath().substring("/data/2.5/".length());
                // Any appid value passes this check, even an empty one, while the real API also
                // answers 401 to a key it does not recognise.
                if (query.get("appid") == null) {
                    send(exchange, 401, new JSONObject().put("cod", 401).put("message",
                            "Invalid API key. Please see https://openweathermap.org/faq#error401 for more info."));
                } else if (city == null || !call.matches("weather|forecast|forecast/daily")) {
                    send(exchange, 404, new JSONObject().put("cod", "404").put("message", "city not found"));
                } else {
                    send(exchange, 200, answer(call, city, query));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /**
     * Cities are found only by q or id, so a request by lat and lon or by zip gets 404 here,
     * though the real API accepts those.
     */
    private static JSONObject find(JSONArray data, Map<String, String> query) throws JSONException {
        String[] q = query.containsKey("q") ? query.get("q").split(",") : null;
        for (int i = 0; i < data.length(); i++) {
            JSONObject city = data.getJSONObject(i);
            if (q != null ? city.getString("name").equalsIgnoreCase(q[0].trim())
                    && (q.length < 2 || city.getString("country").equalsIgnoreCase(q[1].trim()))
                    : String.valueOf(city.getInt("id")).equals(query.get("id"))) {
                return city;
            }
        }
        return null;
    }

    private static JSONObject answer(String call, JSONObject city, Map<String, String> query) throws JSONException {
        String units = query.containsKey("units") ? query.get("units") : "standard";
        long now = System.currentTimeMillis() / 1000;
        JSONObject coord = new JSONObject().put("lat", city.getDouble("lat")).put("lon", city.getDouble("lon"));
        JSONArray weather = new JSONArray().put(city.getJSONObject("weather"));
        double wind = round(city.getDouble("wind") * ("imperial".equals(units) ? 2.23694 : 1));
        JSONObject info = new JSONObject().put("id", city.getInt("id")).put("name", city.getString("name"))
                .put("coord", coord).put("country", city.getString("country"));
        if (call.equals("weather")) {
            double temp = temperature(city, now, units);
            return new JSONObject().put("coord", coord).put("weather", weather).put("base", "stations")
                    .put("main", main(city, temp))
                    .put("wind", new JSONObject().put("speed", wind).put("deg", city.getInt("deg")))
                    .put("clouds", new JSONObject().put("all", city.getInt("clouds"))).put("dt", now)
                    .put("sys", new JSONObject().put("country", city.getString("country")))
                    .put("id", city.getInt("id")).put("name", city.getString("name")).put("cod", 200);
        }
        JSONArray list = new JSONArray();
        boolean daily = call.equals("forecast/daily");
        int count = query.containsKey("cnt") ? Integer.parseInt(query.get("cnt")) : daily ? 7 : 40;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < count; i++) {
            JSONObject entry;
            if (daily) {
                JSONObject temp = new JSONObject();
                String[] parts = {"morn", "day", "eve", "night", "min", "max"};
                int[] hours = {6, 12, 18, 0, 3, 15};
                for (int p = 0; p < parts.length; p++) {
                    temp.put(parts[p], round(convert(kelvin(city, hours[p]), units)));
                }
                entry = new JSONObject().put("dt", now - now % 86400 + 43200 + i * 86400L).put("temp", temp)
                        .put("pressure", city.getInt("pressure")).put("humidity", city.getInt("humidity"))
                        .put("weather", weather).put("speed", wind).put("deg", city.getInt("deg"))
                        .put("clouds", city.getInt("clouds"));
            } else {
                long dt = now - now % 10800 + (i + 1) * 10800L; // the next 3-hour steps
                entry = new JSONObject().put("dt", dt).put("main", main(city, temperature(city, dt, units)))
                        .put("weather", weather)
                        .put("clouds", new JSONObject().put("all", city.getInt("clouds")))
                        .put("wind", new JSONObject().put("speed", wind).put("deg", city.getInt("deg")))
                        .put("dt_txt", format.format(dt * 1000));
            }
            list.put(entry);
        }
        return new JSONObject().put("cod", "200").put("message", 0).put("cnt", count).put("list", list).put("city", info);
    }

    private static JSONObject main(JSONObject city, double temp) throws JSONException {
        // feels_like, temp_min and temp_max are all the single computed temperature, whereas the
        // real API reports them apart, feels_like reflecting humidity and wind.
        return new JSONObject().put("temp", temp).put("feels_like", temp).put("temp_min", temp)
                .put("temp_max", temp).put("pressure", city.getInt("pressure")).put("humidity", city.getInt("humidity"));
    }

    // the city's temperature at a time (seconds), in the units asked for
    private static double temperature(JSONObject city, long time, String units) throws JSONException {
        return round(convert(kelvin(city, (time / 3600.0 + city.getDouble("lon") / 15) % 24), units));
    }

    // warmest at 15:00 solar time, coldest at 03:00
    private static double kelvin(JSONObject city, double solarHour) throws JSONException {
        return city.getDouble("temp") + city.getDouble("swing") * Math.cos(Math.PI * (solarHour - 15) / 12);
    }

    private static double convert(double kelvin, String units) {
        if ("metric".equals(units)) {
            return kelvin - 273.15;
        }
        return "imperial".equals(units) ? (kelvin - 273.15) * 9 / 5 + 32 : kelvin;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
