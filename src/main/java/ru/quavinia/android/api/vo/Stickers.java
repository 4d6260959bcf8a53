package ru.quavinia.android.api.vo;

public class Stickers {
}
