package app.cylario.glassdrag;

public final class R {

    private R() {}
}
