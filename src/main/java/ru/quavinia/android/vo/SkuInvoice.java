/*
 * Room row of the sku_invoices table linking a store SKU to an invoice id; the SKU is not a key,
 * so one SKU may have several rows.
 */
package ru.quavinia.android.vo;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The server invoice a store purchase of a SKU pays.
 */
@Entity(tableName = "sku_invoices")
public class SkuInvoice {

    /**
     * Null until Room generates it on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private Long id;

    private String sku;

    private Long invoiceId;

    public SkuInvoice(String sku, Long invoiceId) {
        this.sku = sku;
        this.invoiceId = invoiceId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public Long getInvoiceId() {
        return invoiceId;
    }
}
