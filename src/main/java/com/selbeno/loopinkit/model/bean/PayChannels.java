package com.selbeno.loopinkit.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The pay channels offered for a product.
 */
public class PayChannels implements Serializable {

    /**
     * This is not initialised here, so it is null until an answer is parsed into it.
     */
    private List<PayChannel> pay_channel;

    public List<PayChannel> getPay_channel() {
        return pay_channel;
    }

    /**
     * One channel: "gp" is Google Play, whose productId is the Google SKU.
     */
    public static class PayChannel implements Serializable {
        private String id;
        private String channel;
        /**
         * This is a Google SKU only when channel is "gp".
         */
        private String productId;
        private String logo;

        public String getId() {
            return id;
        }

        public String getChannel() {
            return channel;
        }

        public String getProductId() {
            return productId;
        }

        public String getLogo() {
            return logo;
        }
    }
}
