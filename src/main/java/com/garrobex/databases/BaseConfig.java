/*
 * ORM entity for table TbDevBase: one row per base configuration, keyed by DevBaseName, with
 * DevDes holding the text that BaseConfigDao writes from DevBase.toGson and reads back through
 * DevBase.fromGson.
 */
package com.garrobex.databases;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "TbDevBase")
public class BaseConfig {

    public BaseConfig() {
    }

    public String getBaseName() {
        return this.strDevBaseName;
    }

    public String getDevDes() {
        return this.strDevDes;
    }

    public void setBaseName (String strDevBaseName) {
        this.strDevBaseName = strDevBaseName;
    }

    public void setDevDes (String strDevDes) {
        this.strDevDes = strDevDes;
    }

    @Column(name = "DevBaseName", isId = true, property = "NOT NULL UNIQUE")
    String strDevBaseName;
    @Column(name = "DevDes")
    String strDevDes;

    public BaseConfig(String strDevBaseName, String strDevDes) {
        super();
        this.strDevBaseName = strDevBaseName;
        this.strDevDes = strDevDes;
    }
}
