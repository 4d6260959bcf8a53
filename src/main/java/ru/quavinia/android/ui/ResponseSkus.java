package ru.quavinia.android.ui;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the page's getSkuDetails: {@code {"skus": [...]}}, each entry the store's own JSON
 * for one SKU (productId, type, price, price_amount_micros, price_currency_code, title, description).
 */
public class ResponseSkus {

    private final List<JsonElement> skus = new ArrayList<>();

    public void addSku(SkuDetails skuDetails) {
        skus.add(JsonParser.parseString(skuDetails.getOriginalJson()));
    }
}
