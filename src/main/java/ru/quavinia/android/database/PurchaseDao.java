/*
 * Room DAO that caches billing-library purchases as CachedPurchase rows built from the token,
 * original JSON and signature; getAll is a blocking read.
 */
package ru.quavinia.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.android.billingclient.api.Purchase;

import java.util.List;

import ru.quavinia.android.vo.CachedPurchase;

@Dao
public abstract class PurchaseDao {

    @Query("SELECT * FROM purchases")
    public abstract List<CachedPurchase> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertCached(CachedPurchase purchase);

    public void insert(Purchase purchase) {
        insertCached(new CachedPurchase(purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature()));
    }

    /**
     * Each purchase goes in its own insert rather than one transaction, so a failure midway leaves
     * the earlier ones stored.
     */
    public void insertAll(Purchase... purchases) {
        for (Purchase purchase : purchases) {
            insert(purchase);
        }
    }
}
