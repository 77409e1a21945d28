package app.cylario.quoteglass;

public final class R {

    private R() {}
}
