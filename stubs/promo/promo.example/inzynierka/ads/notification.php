{"on": 1, "title": "Fingerprint lock", "text": "Try the fingerprint lock screen", "text_2": "Free on the store", "icon": "ad3", "url": "com.example.fingerprint"}
