package app.cylario.textreveal;

public final class R {

    private R() {}
}
