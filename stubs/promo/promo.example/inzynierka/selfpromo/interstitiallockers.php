{"img": "http://images.example/locker1.png::http://images.example/locker2.png::http://images.example/locker3.png", "url": "com.example.locker1::com.example.locker2::com.example.locker3"}
