package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Store details of a SKU as the billing client returned them (originalJson), with the app's type
 * of product ("coins"...).
 */
@Entity(tableName = "sku_details")
public class AugmentedSkuDetails {

    @PrimaryKey
    @NonNull
    private String sku;

    private String type;

    private String price;

    private String originalJson;

    public AugmentedSkuDetails(@NonNull String sku, String type, String price, String originalJson) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.originalJson = originalJson;
    }

    @NonNull
    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
