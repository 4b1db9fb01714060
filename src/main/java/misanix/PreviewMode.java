/*
 * Holds one shared string constant whose value is "preview".
 */
package misanix;

public final class PreviewMode {
	public final static String preview = "preview";
}
