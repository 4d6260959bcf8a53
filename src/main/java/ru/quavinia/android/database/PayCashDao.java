/*
 * Room DAO for pay_cash_variants: the Flowable lists variants ordered by coins and emits again
 * after inserts, which replace rows with the same key.
 */
package ru.quavinia.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import io.reactivex.Flowable;

import java.util.List;

import ru.quavinia.android.vo.PayCash;

@Dao
public abstract class PayCashDao {

    @Query("SELECT * FROM pay_cash_variants ORDER BY coins")
    public abstract Flowable<List<PayCash.Variant>> getVariantsLive();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertVariants(List<PayCash.Variant> variants);
}
