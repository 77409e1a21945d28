package app.cylario.liveactivity;

public final class R {

    public static final class drawable {

        public static int ic_live_activity = 2131231521;

        private drawable() {}
    }

    private R() {}
}
