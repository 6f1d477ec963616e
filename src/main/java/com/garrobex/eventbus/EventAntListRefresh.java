/*
 * Has no fields, so receivers can tell it apart only by its type.
 */
package com.garrobex.eventbus;

public class EventAntListRefresh {
}
