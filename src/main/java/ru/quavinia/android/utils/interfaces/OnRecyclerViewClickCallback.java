/*
 * Generic callback that receives a clicked list item together with its position.
 */
package ru.quavinia.android.utils.interfaces;

public interface OnRecyclerViewClickCallback<T> {

    public abstract void onItemClick(T item, int position);

}
