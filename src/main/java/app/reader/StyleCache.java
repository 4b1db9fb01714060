/*
 * Builds and caches the text style for a list of open FB2 tags. The base style comes from the
 * first block tag found in a fixed priority order. Inline tags then add bold, italic, link,
 * superscript or subscript, and strikethrough to a copy of that base. Results are keyed by the tag
 * names concatenated in list order.
 */
package app.reader;

import f.b.AppConfig;
import app.book.ReaderSettings;
import app.AppContext;

import java.util.Hashtable;
import java.util.Vector;

public final class StyleCache {
	private AppConfig stylesheet;
	private Hashtable cache;

	public StyleCache() {
		this.stylesheet = AppContext.getConfig();
		cache = new Hashtable();
	}

	/**
	 * Drops every cached style, so each later getStyle call builds its result again from the
	 * stylesheet.
	 */
	public final void clear() {
		cache.clear();
	}

	public final ReaderSettings getStyle(Vector tags) {
		// A null list returns the stylesheet's plain style object itself rather than a built copy.
		if (tags == null)
			return stylesheet.plainStyle;

		StringBuffer key = new StringBuffer();
		// The key depends on tag order, so [title, strong] and [strong, title] are cached
		// separately even though they produce the same style.
		for (int i = 0; i < tags.size(); i++)
			key.append(tags.elementAt(i));
		ReaderSettings style = (ReaderSettings) cache.get(key.toString());
		if (style != null)
			return style;

		ReaderSettings baseStyle = stylesheet.plainStyle;

		// Only the first match counts, so a list holding both poem and title takes the title
		// style.
		if (tags.contains("title"))
			baseStyle = stylesheet.titleStyle;
		else
			if (tags.contains("subtitle"))
				baseStyle = stylesheet.subtitleStyle;
			else
				if (tags.contains("name-author"))
					baseStyle = stylesheet.nameAuthorStyle;
				else
					if (tags.contains("poem"))
						baseStyle = stylesheet.poemStyle;
					else
						if (tags.contains("cite"))
							baseStyle = stylesheet.citeStyle;
						else
							if (tags.contains("annotation"))
								baseStyle = stylesheet.annotationStyle;
							else
								if (tags.contains("epigraph"))
									baseStyle = stylesheet.epigraphStyle;

		ReaderSettings res = new ReaderSettings(baseStyle);

		if (tags.contains("strong"))
			res.setBold(true);

		if (tags.contains("emphasis"))
			res.setItalic(true);

		if (tags.contains("a")) {
			res.setUnderline(true);
			res.color = 0x5555DD;
		}

		// The font shrinks to 80% and is truncated, so 20 becomes 16. If both sup and sub are
		// present, sub wins and the size shrinks twice, so 20 becomes 16 and then 12.
		if (tags.contains("sup")) {
			res.superscript = true;
			res.subscript = false;
			res.setFontSize((int) (res.getFontSize() * 0.8D));
		}

		if (tags.contains("sub")) {
			res.subscript = true;
			res.superscript = false;
			res.setFontSize((int) (res.getFontSize() * 0.8D));
		}

		if (tags.contains("strikethrough"))
			res.strikethrough = true;

		cache.put(key.toString(), res);

		return res;
	}
}
