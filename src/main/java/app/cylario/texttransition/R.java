package app.cylario.texttransition;

public final class R {

    private R() {}
}
