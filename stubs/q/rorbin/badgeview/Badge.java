// Stand-in for the badge library's Badge (q.rorbin.badgeview), which no registry here serves.
package q.rorbin.badgeview;

public interface Badge {

    /** Null hides the badge, "" shows a dot. */
    Badge setBadgeText(String text);

    Badge setBadgeBackgroundColor(int color);

    void hide(boolean animate);
}
