/*
 * Room DAO for payment_methods, read as LiveData. insertMethods only replaces rows with matching
 * keys, so clearMethods must run first for the table to hold exactly a new list.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import ru.quavinia.android.vo.PaymentMethod;

@Dao
public abstract class PayCashMethodDao {

    @Query("SELECT * FROM payment_methods")
    public abstract LiveData<List<PaymentMethod>> getMethodsLive();

    @Query("DELETE FROM payment_methods")
    public abstract void clearMethods();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertMethods(List<PaymentMethod> methods);
}
