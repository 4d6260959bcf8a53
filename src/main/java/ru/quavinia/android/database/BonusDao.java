/*
 * Stores Bonus rows. clearIfNoPersonal and insertIfNoPersonal act only when getPersonal finds no
 * personal bonus, so a stored personal bonus leaves the table untouched.
 */
package ru.quavinia.android.database;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.Bonus;

public abstract class BonusDao {
    public abstract long insert(Bonus bonus);

    protected abstract Bonus getPersonal();

    public void clearIfNoPersonal() {
        if (getPersonal() == null) clear();
    }

    public void insertIfNoPersonal(Bonus bonus) {
        if (getPersonal() == null) insert(bonus);
    }

    public abstract Flowable<List<Bonus>> getAll();

    public abstract void clear();


}
