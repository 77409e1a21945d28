package app.cylario.exercisepicklist;

public final class R {

    private R() {}
}
