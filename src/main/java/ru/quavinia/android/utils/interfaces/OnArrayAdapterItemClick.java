package ru.quavinia.android.utils.interfaces;

/**
 * Clicks on the edit control of an ArrayAdapter's row.
 */
public interface OnArrayAdapterItemClick<T> {
    void onFolderEditClick(T item);
}
