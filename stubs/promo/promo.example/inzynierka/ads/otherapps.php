[
  {
    "title": "Weather Widget",
    "subtitle": "Forecast on your home screen",
    "iconUrl": "http://images.example/icon_weather.png",
    "backgroundUrl": "http://images.example/background.png",
    "screenUrl": "http://images.example/screen.png",
    "packageName": "com.example.weather"
  },
  {
    "title": "Night Clock",
    "subtitle": "A dim clock for the night",
    "iconUrl": "http://images.example/icon_clock.png",
    "backgroundUrl": "http://images.example/background.png",
    "screenUrl": "http://images.example/screen.png",
    "packageName": "com.example.clock"
  }
]
