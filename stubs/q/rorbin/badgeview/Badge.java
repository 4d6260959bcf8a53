// Stand-in for the badge library's Badge (q.rorbin.badgeview), which no registry here serves.
// Letter names are the ones the app calls.
package q.rorbin.badgeview;

public interface Badge {

    /** setBadgeText: null hides the badge, "" shows a dot. */
    Badge e(String text);

    /** setBadgeBackgroundColor. */
    Badge f(int color);

    /** hide. */
    void g(boolean animate);
}
