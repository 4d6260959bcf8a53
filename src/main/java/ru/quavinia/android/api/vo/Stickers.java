package ru.quavinia.android.api.vo;

import java.util.List;

public class Stickers {

    private List<Sticker> stickers;

    public List<Sticker> getStickers() {
        return stickers;
    }

    /** One sticker: the code a message carries for it and the path of its picture. */
    public static class Sticker {
        private String code;
        private String url;

        public String getCode() {
            return code;
        }

        public String getUrl() {
            return url;
        }
    }
}
