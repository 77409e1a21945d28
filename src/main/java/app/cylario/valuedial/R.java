package app.cylario.valuedial;

public final class R {

    private R() {}
}
