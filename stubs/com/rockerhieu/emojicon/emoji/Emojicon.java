// Stand-in for the emoji keyboard library's Emojicon (com.rockerhieu.emojicon.emoji), which no registry here serves.
// One emoji, as the text that is typed for it.
package com.rockerhieu.emojicon.emoji;

public final class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
