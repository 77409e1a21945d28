package app.cylario.medallionnative;

public final class R {

    private R() {}
}
