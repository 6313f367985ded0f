/*
 * Serializable holder of one category from the /product/list answer, which arrives as a list of
 * these. It has no setters, so instances are only read.
 */
package com.selbeno.loopinkit.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One category of the pay center: type "1" holds Google Play goods, any other type guide pages.
 */
public class Commodities implements Serializable {

    private String type;
    private String name;
    private List<Commodity> products;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public List<Commodity> getProducts() {
        return products;
    }

    /**
     * A static nested type, so each product serializes on its own; amount and currency are kept as
     * text.
     */
    public static class Commodity implements Serializable {
        private String id;
        private String name;
        private String icon;
        private String amount;
        private String currency;
        private String description;
        /**
         * For Java serialization to succeed, PayExtInfo must also be Serializable whenever this
         * field is not null, or writing the product throws NotSerializableException.
         */
        private PayExtInfo ext_info;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDescription() {
            return description;
        }

        public PayExtInfo getExt_info() {
            return ext_info;
        }
    }
}
