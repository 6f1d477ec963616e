/*
 * Only iNewLanguage is set by the constructor; iOldLanguage stays 0 unless assigned directly.
 */
package com.garrobex.eventbus;

public class EventLanguageChange {
    public int iOldLanguage;
    public int iNewLanguage;

    public EventLanguageChange(int iNewLanguage) {
        this.iNewLanguage = iNewLanguage;
    }
}
