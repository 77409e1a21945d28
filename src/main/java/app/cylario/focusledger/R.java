package app.cylario.focusledger;

public final class R {

    private R() {}
}
