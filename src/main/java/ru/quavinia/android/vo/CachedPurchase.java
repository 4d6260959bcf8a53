/*
 * Room row of the purchases table that caches a store purchase and its signature, keyed by the
 * purchase token, so each token has one row.
 */
package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A store purchase as the billing client returned it (originalJson and signature).
 */
@Entity(tableName = "purchases")
public class CachedPurchase {

    /**
     * Primary key, so it must never be null; two purchases with the same token share one row.
     */
    @PrimaryKey
    @NonNull
    private String purchaseToken;

    private String originalJson;

    private String signature;

    public CachedPurchase(@NonNull String purchaseToken, String originalJson, String signature) {
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
