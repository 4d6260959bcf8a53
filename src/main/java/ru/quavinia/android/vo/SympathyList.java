/*
 * Declares an empty generic class with no fields or methods.
 */
package ru.quavinia.android.vo;

public class SympathyList<T> {
}
