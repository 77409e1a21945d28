package app.cylario.weekcardrail;

public final class R {

    private R() {}
}
