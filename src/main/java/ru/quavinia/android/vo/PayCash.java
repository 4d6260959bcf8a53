/*
 * Holds one coin reply: balance, bonus and the packages on sale. PayCash itself is no table; the
 * nested Variant is the Room entity, so packages can be cached while the balance stays in this
 * object.
 */
package ru.quavinia.android.vo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;
import java.util.List;

/**
 * The coin balance, the current bonus and the coin packages on sale.
 */
public class PayCash {

    /**
     * Boxed, so a missing balance reads as null.
     */
    private Integer cash;

    private Bonus bonus;

    private List<Variant> variants;

    public Integer getCash() {
        return cash;
    }

    public Bonus getBonus() {
        return bonus;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    /**
     * A coin package (store SKU): coins plus bonus coins make totalCoins; amount is what the buyer
     * gets. Cached until expireDate.
     */
    @Entity(tableName = "pay_cash_variants")
    public static class Variant {

        /**
         * Store SKU as primary key, so each SKU has one cached package row.
         */
        @PrimaryKey
        @NonNull
        private String sku;

        private int coins;

        private int bonus;

        /**
         * Stored as passed; nothing here adds coins and bonus, so coins 100 and bonus 20 give 120
         * only if the caller passes 120.
         */
        private int totalCoins;

        private int price;

        /**
         * Public with no getter, unlike the other fields.
         */
        public int amount;

        /**
         * The only field with a setter, so the cache time can be changed without rebuilding the
         * package.
         */
        private Date expireDate;

        public Variant(@NonNull String sku, int coins, int bonus, int totalCoins, int price, int amount, Date expireDate) {
            this.sku = sku;
            this.coins = coins;
            this.bonus = bonus;
            this.totalCoins = totalCoins;
            this.price = price;
            this.amount = amount;
            this.expireDate = expireDate;
        }

        @NonNull
        public String getSku() {
            return sku;
        }

        public int getCoins() {
            return coins;
        }

        public int getBonus() {
            return bonus;
        }

        public int getTotalCoins() {
            return totalCoins;
        }

        public int getPrice() {
            return price;
        }

        public Date getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(Date expireDate) {
            this.expireDate = expireDate;
        }
    }
}
