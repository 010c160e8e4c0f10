/*
 * Checked exception that Initializer throws when no app id is set.
 */
package cn.domob.data;

public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}
}
