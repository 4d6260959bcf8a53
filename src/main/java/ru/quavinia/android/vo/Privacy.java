package ru.quavinia.android.vo;

/**
 * Privacy settings: shown in the search, photos blurred.
 */
public class Privacy {

    private boolean inSearch;

    private boolean blurPhoto;

    public boolean isInSearch() {
        return inSearch;
    }

    public boolean isBlurPhoto() {
        return blurPhoto;
    }
}
