package app.cylario.walksession;

public final class R {

    public static final class drawable {

        public static int ic_walk_session = 2131231535;

        private drawable() {}
    }

    private R() {}
}
