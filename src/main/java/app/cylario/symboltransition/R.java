package app.cylario.symboltransition;

public final class R {

    private R() {}
}
