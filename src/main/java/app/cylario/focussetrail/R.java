package app.cylario.focussetrail;

public final class R {

    private R() {}
}
