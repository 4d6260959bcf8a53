package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.repository.ReviewRepository;

/**
 * Asks for a store rating: while the remote config enables it, until the user rated or declined,
 * and not before the time that "later" put it off to.
 */
public class ReviewPresenter {

    private final ReviewDialogFragment view;
    private final ReviewRepository repository;

    public ReviewPresenter(ReviewDialogFragment view, ReviewRepository repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    public static boolean shouldShowReview(ReviewRepository repository) {
        return repository.isReviewEnabled()
                && !repository.isReviewAnswered()
                && System.currentTimeMillis() >= repository.getReviewPostponedUntil();
    }

    void onRateClicked() {
        repository.setReviewAnswered();
        view.openStore();
    }

    void onLaterClicked() {
        repository.postponeReview();
    }
}
