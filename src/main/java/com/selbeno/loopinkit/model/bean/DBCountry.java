/*
 * ORMLite entity mapped to table tb_country, storing a country's id, name and image as strings,
 * with an integer primary key the database generates. The empty constructor lets ORMLite build
 * instances when reading rows; the three-argument one is for creating new rows before insert.
 */
package com.selbeno.loopinkit.model.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_country")
public class DBCountry {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "country_id")
    private String countryId;
    @DatabaseField(columnName = "country_name")
    private String name;
    @DatabaseField(columnName = "country_image")
    private String image;

    public DBCountry() {
    }

    public DBCountry(String countryId, String name, String image) {
        this.countryId = countryId;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
