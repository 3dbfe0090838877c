/*
 * Holds the Source enum, whose single value is Menu.
 */
package im.getsocial.sdk.plugins.utils;

public class PluginUtils {
	public enum Source { Menu }
}
