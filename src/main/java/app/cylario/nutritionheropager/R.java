package app.cylario.nutritionheropager;

public final class R {

    private R() {}
}
