package app.cylario.glassmenu;

public final class R {

    private R() {}
}
