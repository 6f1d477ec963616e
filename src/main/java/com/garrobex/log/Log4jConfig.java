/*
 * Provides a static method that takes a file path and has an empty body.
 */
package com.garrobex.log;

public class Log4jConfig {
	public static void init_Log4jConfig(String filePath) {
	}
}
