/*
 * ORMLite entity of table tb_gp_info storing the purchase data, its signature, the order id and
 * the pay channel id as text columns, with a database-generated key.
 */
package com.selbeno.loopinkit.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A Google Play purchase kept until the server has acknowledged it; gp_id is the order id.
 */
@DatabaseTable(tableName = "tb_gp_info")
public class GPInfo {
    /**
     * Assigned by the database on insert; 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "purchase")
    private String purchase;
    @DatabaseField(columnName = "signature")
    private String signature;
    @DatabaseField(columnName = "gp_id")
    private String gpId;
    @DatabaseField(columnName = "channel_id")
    private String channelId;

    /**
     * Required by ORMLite to build objects from rows.
     */
    public GPInfo() {
    }

    public GPInfo(String purchase, String signature, String gpId, String channelId) {
        this.purchase = purchase;
        this.signature = signature;
        this.gpId = gpId;
        this.channelId = channelId;
    }

    public String getPurchase() {
        return purchase;
    }

    public String getSignature() {
        return signature;
    }

    public String getChannelId() {
        return channelId;
    }
}
