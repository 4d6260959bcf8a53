/*
 * Room DAO for sku_details: billing SkuDetails become AugmentedSkuDetails rows tagged with a type
 * the caller gives, and getSkuDetails reads one type back as LiveData.
 */
package ru.quavinia.android.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import ru.quavinia.android.vo.AugmentedSkuDetails;

@Dao
public abstract class SkuDetailsDao {

    /**
     * Keeps the sku, price and original JSON; the Room insert it calls is package-private.
     */
    public void insert(SkuDetails details, String type) {
        insert(new AugmentedSkuDetails(details.getSku(), type, details.getPrice(), details.getOriginalJson()));
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insert(AugmentedSkuDetails details);

    @Query("SELECT * FROM sku_details WHERE type = :type")
    public abstract LiveData<List<AugmentedSkuDetails>> getSkuDetails(String type);
}
