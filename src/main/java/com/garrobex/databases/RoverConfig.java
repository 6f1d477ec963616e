/*
 * Maps one row of TbDevRover, which RoverConfigDao fills with a rover's work mode name as key and
 * its JSON as the description. The getter and setter named BaseName read and write the key.
 */
package com.garrobex.databases;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "TbDevRover")
public class RoverConfig {
    @Column(name = "DevBaseName", isId = true, property = "NOT NULL UNIQUE")
    String strDevRoverName;

    @Column(name = "DevDes")
    String strDevDes;

    public String getBaseName() {
        return strDevRoverName;
    }


    public String getDevDes() {
        return strDevDes;
    }


    public void setBaseName(String strDevRoverName) {
        this.strDevRoverName = strDevRoverName;
    }

    public void setDevDes(String strDevDes) {
        this.strDevDes = strDevDes;
    }


    public RoverConfig(String strDevRoverName, String strDevDes) {
        this.strDevRoverName = strDevRoverName;
        this.strDevDes = strDevDes;
    }

    public RoverConfig() {

    }
}
