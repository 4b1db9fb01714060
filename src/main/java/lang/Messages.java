package lang;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * The program's texts in the chosen language, read from /lang/LANGUAGE.txt: one "key=text" a line,
 * in UTF-8. English is used until a language is set, and a key the file lacks comes back as is.
 */
public final class Messages {
	private static Hashtable texts;

	public static String get(String key) {
		if (texts == null)
			setLanguage("en");
		String text = (String) texts.get(key);
		return text != null ? text : key;
	}

	/**
	 * An unknown language keeps the texts already loaded.
	 */
	public static void setLanguage(String language) {
		InputStream in = Messages.class.getResourceAsStream("/lang/" + language + ".txt");
		if (in == null) {
			if (texts == null)
				texts = new Hashtable();
			return;
		}
		Hashtable loaded = new Hashtable();
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			do {
				c = reader.read();
				if (c == '\n' || c == -1) {
					String text = line.toString().trim();
					int split = text.indexOf('=');
					if (split > 0)
						loaded.put(text.substring(0, split).trim(), text.substring(split + 1).trim());
					line.setLength(0);
				} else
					line.append((char) c);
			} while (c != -1);
			reader.close();
		} catch (Exception ex) {
			f.util.Log.error("Messages.setLanguage", ex);
		}
		texts = loaded;
	}
}
