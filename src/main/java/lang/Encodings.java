package lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Readers for book files in their encoding. Where the platform has no cp1251 (as many phones),
 * the bytes are passed through as chars 0x00..0xFF and Recoder maps them to Cyrillic afterwards.
 */
public final class Encodings {

	private Encodings() {
	}

	/** True for the names of the Windows Cyrillic code page. */
	static boolean isCp1251(String encoding) {
		if (encoding == null)
			return false;
		String e = encoding.toLowerCase();
		return e.equals("windows-1251") || e.equals("cp1251");
	}

	/**
	 * A reader on the stream in the given encoding (null: the platform default); for a cp1251
	 * name the platform lacks, a byte-per-char reader.
	 */
	public static InputStreamReader openReader(InputStream in, String encoding) throws IOException {
		if (encoding == null)
			return new InputStreamReader(in);
		String[] names = isCp1251(encoding)
				? new String[] { encoding, "Cp1251", "ISO-8859-1", "ISO8859_1" }
				: new String[] { encoding };
		for (int i = 0; i < names.length; i++) {
			try {
				return new InputStreamReader(in, names[i]);
			} catch (UnsupportedEncodingException e) {
				// try the next name
			}
		}
		return new InputStreamReader(in);
	}

	/** Maps byte-chars of cp1251 text to Unicode. */
	public static class Recoder {
		/** Unicode of the cp1251 bytes 0x80..0xBF; 0xC0..0xFF are U+0410..U+044F. */
		private static final String HIGH = "\u0402\u0403\u201A\u0453\u201E\u2026\u2020\u2021"
				+ "\u20AC\u2030\u0409\u2039\u040A\u040C\u040B\u040F\u0452\u2018\u2019\u201C"
				+ "\u201D\u2022\u2013\u2014\u0098\u2122\u0459\u203A\u045A\u045C\u045B\u045F"
				+ "\u00A0\u040E\u045E\u0408\u00A4\u0490\u00A6\u00A7\u0401\u00A9\u0404\u00AB"
				+ "\u00AC\u00AD\u00AE\u0407\u00B0\u00B1\u0406\u0456\u0491\u00B5\u00B6\u00B7"
				+ "\u0451\u2116\u0454\u00BB\u0458\u0405\u0455\u0457";

		/**
		 * For cp1251 text, replaces chars 0x80..0xFF in place by the letters those bytes stand
		 * for. Text the platform already decoded is left as it is, since cp1251 maps the chars
		 * 0x80..0xFF it yields to themselves. Other encodings are untouched.
		 */
		public static void recode(char[] buf, String encoding) {
			if (!isCp1251(encoding))
				return;
			for (int i = 0; i < buf.length; i++) {
				char c = buf[i];
				if (c >= 0xC0 && c <= 0xFF)
					buf[i] = (char) (c - 0xC0 + 0x410);
				else if (c >= 0x80 && c < 0xC0)
					buf[i] = HIGH.charAt(c - 0x80);
			}
		}
	}
}
