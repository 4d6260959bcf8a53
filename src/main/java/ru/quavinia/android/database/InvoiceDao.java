/*
 * Room DAO for sku_invoices: insert returns the new row id, and findBySku returns the row with the
 * highest id for that sku, or null when there is none.
 */
package ru.quavinia.android.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import ru.quavinia.android.vo.SkuInvoice;

@Dao
public abstract class InvoiceDao {

    @Query("SELECT * FROM sku_invoices WHERE sku = :sku ORDER BY id DESC LIMIT 1")
    public abstract SkuInvoice findBySku(String sku);

    @Insert
    public abstract long insert(SkuInvoice invoice);
}
