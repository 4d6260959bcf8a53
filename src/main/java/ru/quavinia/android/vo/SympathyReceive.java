/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package ru.quavinia.android.vo;

public class SympathyReceive {
}
