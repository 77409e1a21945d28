package app.cylario.programdaypager;

public final class R {

    private R() {}
}
