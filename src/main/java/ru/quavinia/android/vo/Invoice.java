package ru.quavinia.android.vo;

/**
 * An invoice of the server; a payment names it by invoiceId.
 */
public class Invoice {

    private String invoiceId;

    private String sku;

    private Long price;

    private Long coins;

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getSku() {
        return sku;
    }

    public Long getPrice() {
        return price;
    }

    public Long getCoins() {
        return coins;
    }
}
