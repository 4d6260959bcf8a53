/*
 * Room DAO over the counters table: getCounters emits the whole table as a Flowable that Room
 * emits again after writes, and insert overwrites any row with the same primary key.
 */
package ru.quavinia.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.Counter;

@Dao
public abstract class CounterDao {

    @Query("SELECT * FROM counters")
    public abstract Flowable<List<Counter>> getCounters();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(Counter counter);
}
