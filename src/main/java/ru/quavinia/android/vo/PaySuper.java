package ru.quavinia.android.vo;

/**
 * The price of raising the page for some days, in coins (or of its store SKU), and the coin balance.
 */
public class PaySuper {

    private Integer coins;

    private String sku;

    private Long price;


    private Integer cash;

    public Integer getCoins() {
        return coins;
    }

    public String getSku() {
        return sku;
    }

    public Long getPrice() {
        return price;
    }

    public Integer getCash() {
        return cash;
    }
}
