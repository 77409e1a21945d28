package app.cylario.devkeycommand;

public final class R {

    private R() {}
}
