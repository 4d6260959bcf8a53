package ru.quavinia.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.Bonus;

/**
 * The check-then-write helpers call getPersonal and then write; the implementation runs both steps
 * in one transaction.
 */
@Dao
public abstract class BonusDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insert(Bonus bonus);

    @Query("SELECT * FROM current_bonus WHERE is_personal=1")
    protected abstract Bonus getPersonal();

    @Transaction
    public void clearIfNoPersonal() {
        if (getPersonal() == null) clear();
    }

    @Transaction
    public void insertIfNoPersonal(Bonus bonus) {
        if (getPersonal() == null) insert(bonus);
    }

    @Query("SELECT * FROM current_bonus")
    public abstract Flowable<List<Bonus>> getAll();

    @Query("DELETE FROM current_bonus")
    public abstract void clear();


}
