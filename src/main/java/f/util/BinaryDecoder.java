package f.util;

import java.io.ByteArrayOutputStream;

/**
 * Decodes base64 text, as in FB2 binary elements; whitespace and other foreign chars are skipped.
 */
public final class BinaryDecoder {
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * "TWFu" gives the bytes of "Man"; padding '=' ends the data.
	 */
	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length() * 3 / 4);
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '=')
				break;
			int v = ALPHABET.indexOf(c);
			if (v < 0)
				continue;
			bits = (bits << 6) | v;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >> count) & 0xFF);
			}
		}
		return out.toByteArray();
	}
}
