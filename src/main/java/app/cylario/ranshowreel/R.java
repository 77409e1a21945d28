package app.cylario.ranshowreel;

public final class R {

    private R() {}
}
