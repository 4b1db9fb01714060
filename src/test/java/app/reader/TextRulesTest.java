/*
 * Tests three reader behaviours: HyphenManager splitting words into parts, StepCalculator.fitText
 * shortening text to a pixel width, and LightManager moving the DeviceControl light level to a
 * target. The fitText test starts the emulator first so that Font works, and the light test polls
 * because the level is not checked as reached at once.
 */
package app.reader;

import static org.junit.Assert.*;

import com.nokia.mid.ui.DeviceControl;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import misanix.EmulatorSetup;
import misanix.util.StepCalculator;
import org.junit.Test;

/** Hyphenation of words with punctuation and hyphens, text fitting and the backlight fade. */
public class TextRulesTest {
	/**
	 * Joins the parts with "|" between them, so one part "abc" gives "abc" and parts "a", "b" give
	 * "a|b".
	 */
	static String join(Vector parts) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
			b.append(i > 0 ? "|" : "").append(parts.elementAt(i));
		return b.toString();
	}

	@Test
	public void hyphenationKeepsPunctuationAndSplitsAtHyphens() {
		HyphenManager h = HyphenManager.getInstance();
		String plain = join(h.hyphenate("information"));
		// The plain word must split at least once, or the later checks could not tell splitting
		// from no splitting.
		assertTrue(plain, plain.indexOf('|') > 0);
		assertEquals("(" + plain + "),", join(h.hyphenate("(information),")));
		// A hyphen starts a new part that carries the "-", and each side is hyphenated on its own.
		assertEquals("(" + plain + "|-" + join(h.hyphenate("reading")) + "),", join(h.hyphenate("(information-reading),")));
		assertEquals("abc", join(h.hyphenate("abc")));
		assertEquals("under_score", join(h.hyphenate("under_score")));
	}

	@Test
	public void fitTextCutsWithEllipsis() {
		EmulatorSetup.start();
		Font font = Font.getDefaultFont();
		assertEquals("short", StepCalculator.fitText("short", font, 500));
		// The width is exactly that of "a rather...", so the expected cut is the longest prefix
		// plus ellipsis that fits it.
		String cut = StepCalculator.fitText("a rather long title for a book", font, font.stringWidth("a rather..."));
		assertEquals("a rather...", cut);
	}

	@Test
	public void lightFadesToTheTargetLevel() throws Exception {
		LightManager.instance.setTargetLevel(30);
		// Polls up to 100 times at 20 ms, about two seconds in all.
		for (int i = 0; i < 100 && DeviceControl.getLights() != 30; i++)
			Thread.sleep(20);
		assertEquals(30, DeviceControl.getLights());
	}
}
