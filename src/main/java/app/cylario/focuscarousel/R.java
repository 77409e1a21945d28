package app.cylario.focuscarousel;

public final class R {

    private R() {}
}
