/*
 * Splits a word into hyphenation pieces using TeX-style digit patterns. Leading and trailing
 * punctuation is stripped first and put back on the first and last piece. The characters pick
 * either the Russian or the English pattern set, and words joined by hyphens are hyphenated one
 * part at a time through recursion. The instance is created lazily by getInstance.
 */
package app.reader;

import f.util.Log;
import misanix.util.StepCalculator;

import java.util.Vector;

public final class HyphenManager
{
    private char separator;
    private HyphenPatterns ruHyphenator;
    private HyphenPatterns enHyphenator;
    private Vector digits;
    private static HyphenManager instance;
    private Vector punctuation;

    public static HyphenManager getInstance()
    {
        if (instance == null)
            instance = new HyphenManager();
        return instance;
    }

    private HyphenManager()
    {
        // The internal break mark; a word that already contains it is returned whole.
        separator = '_';
        digits = new Vector();
        punctuation = new Vector();
        digits.addElement("0");
        digits.addElement("1");
        digits.addElement("2");
        digits.addElement("3");
        digits.addElement("4");
        digits.addElement("5");
        digits.addElement("6");
        digits.addElement("7");
        digits.addElement("8");
        digits.addElement("9");
        ruHyphenator = new RussianPatterns();
        enHyphenator = new EnglishPatterns();
        punctuation.addElement(".");
        punctuation.addElement(",");
        punctuation.addElement("!");
        punctuation.addElement("?");
        punctuation.addElement("/");
        punctuation.addElement("\\");
        punctuation.addElement("-");
        punctuation.addElement(")");
        punctuation.addElement(":");
        punctuation.addElement(";");
        punctuation.addElement("$");
        punctuation.addElement("+");
        punctuation.addElement("=");
        punctuation.addElement("'");
        punctuation.addElement("\"");
        punctuation.addElement("]");
        punctuation.addElement("}");
        punctuation.addElement("(");
        punctuation.addElement("[");
        punctuation.addElement("{");
    }

    /**
     * For an empty or null word, or one longer than 50 or shorter than 4 characters (counting
     * punctuation), the result is a one-element vector holding the word unchanged.
     */
    public final Vector hyphenate(String word)
    {
        if ("".equals(word) || word == null || word.length() > 50 ||
                word.length() < 4)
        {
            Vector v = new Vector();
            v.addElement(word);
            return v;
        }
        String punctuationPrefix = "";
        String punctuationPostfix = "";
        String language = "";
        // If stripping fails, the error is logged and language stays "", so the English patterns
        // are used.
        try
        {
            punctuationPrefix = leadingPunctuation(word);
            punctuationPostfix = trailingPunctuation(word.substring(punctuationPrefix.length()));
            word = word.substring(0, word.length() -
                    punctuationPostfix.length());
            word = word.substring(punctuationPrefix.length());
            language = detectLanguage(word);
        }
        catch (Exception e)
        {
            Log.error("HyphenManager.hyphenateWord", e);
        }
        HyphenPatterns dic = null;
        if ("ru".equals(language))
            dic = ruHyphenator;
        else
            dic = enHyphenator;
        if (word.indexOf(separator) != -1)
        {
            Vector v = new Vector();
            v.addElement(word);
            return v;
        }
        if (word.indexOf("-") != -1)
        {
            // Each part between hyphens is hyphenated on its own, so parts under 4 chars stay
            // whole. The hyphen starts the part after it, and the cut punctuation is put back.
            String subwords[] = StepCalculator.split(word, "-");
            int size = subwords.length;
            Vector v = new Vector();
            for (int i = 0; i < size; i++)
            {
                Vector tmp = hyphenate(i > 0 ? "-" + subwords[i] : subwords[i]);
                for (int j = 0; j < tmp.size(); j++)
                    v.addElement(tmp.elementAt(j));

            }
            // Puts the stripped punctuation back on the first and last pieces of the joined
            // result.
            v.setElementAt(punctuationPrefix + v.firstElement(), 0);
            v.setElementAt(v.lastElement() + punctuationPostfix, v.size() - 1);

            return v;
        }
        String wordDelimiter = "_";
        // The word is padded with '_' on both sides. Matching runs on the lowercased padded copy,
        // while the buffer keeps the original case for the output.
        String changingWord = wordDelimiter + word + wordDelimiter;
        int changingWordSize = changingWord.length();
        StringBuffer changingBuffer = new StringBuffer(changingWord);
        String checkingWord = changingWord.toLowerCase();
        // For each index of the padded word, holds the highest digit character any pattern placed
        // there; the default char 0 is below every digit.
        char numberPositions[] = new char[50];
        int maxPatternStart = changingWordSize - dic.getMinPatternLength();
        // Every substring whose length falls between the set's minimum and maximum is looked up,
        // keyed by letters only, since the table keys have their digits removed.
        for (int patternStart = 0; patternStart <= maxPatternStart; patternStart++)
        {
            int maxPatternLength = Math.min(changingWordSize - patternStart,
                    dic.getMaxPatternLength());
            for (int patternLength = dic.getMinPatternLength(); patternLength <= maxPatternLength;
                patternLength++)
            {
                String checkingPattern = checkingWord.substring(patternStart,
                    patternStart + patternLength);
                if (dic.getPatterns().containsKey(checkingPattern))
                {
                    String pattern = (String) dic.getPatterns().get(checkingPattern);
                    int patternPosition = 1;
                    int patternSize = pattern.length();
                    // Each digit is stored at the index of the character just before it.
                    // patternPosition counts the digits seen so far plus one, so in pattern "a1b"
                    // matched at s, the '1' at pos 1 lands at s + 1 - 1 = s, the 'a'. A leading
                    // digit lands at s - 1.
                    for (int pos = 0; pos < patternSize; pos++)
                    {
                        char c = pattern.charAt(pos);
                        if (!digits.contains(String.valueOf(c)))
                            continue;
                        if (pos == 0)
                        {
                            if (numberPositions[patternStart - 1] < c)
                                numberPositions[patternStart - 1] = c;
                        } else
                        {
                            int position = (patternStart + pos) - patternPosition;
                            if (numberPositions[position] < c)
                                numberPositions[position] = c;
                        }
                        patternPosition++;
                    }

                }
            }

        }

        // odd digit characters mark hyphenation points
        int offset = 0;
        // Padded index i marks a break after the word's first i letters, so every piece keeps at
        // least two letters; for a 6-letter word, i runs from 2 to 4. Digit chars '0' to '9' are
        // codes 48 to 57, so an odd code means an odd digit.
        for (int index = 2; index <= word.length() - 2; index++)
        {
            if (numberPositions[index] % 2 == 1)
            {
                // offset accounts for the separators already inserted to the left.
                changingBuffer.insert(index + offset + 1, separator);
                offset++;
            }
        }

        // Drops the two padding characters, then splits at each inserted separator.
        String hyphenatedWord =
            changingBuffer.toString().substring(1, changingBuffer.length() - 1);
        String[] wordParts =
            StepCalculator.split(hyphenatedWord, String.valueOf(separator));
        Vector v = new Vector(wordParts.length);
        for (int i = 0; i < wordParts.length; i++)
        {
            String part = wordParts[i];
            if (i == 0)
                part = punctuationPrefix + part;
            if (i == wordParts.length - 1)
                part = part + punctuationPostfix;
            v.addElement(part);
        }

        return v;
    }

    /**
     * Any character above U+03E8 selects "ru", which covers the Cyrillic block; otherwise the
     * result is "en".
     */
    private static String detectLanguage(String word)
    {
        for (int i = 0; i < word.length(); i++)
        {
            if (word.charAt(i) > '\u03E8')
                return "ru";
        }
        return "en";
    }

    /**
     * Collects the longest run of listed punctuation at the end, in its original order, or "" when
     * the word ends in another character.
     */
    private String trailingPunctuation(String word)
    {
        StringBuffer postfixBuf = new StringBuffer();
        String symbol;
        for (int i = word.length() - 1; i >= 0; i--)
        {
            symbol = word.substring(i, i + 1);
            if (!punctuation.contains(symbol))
                break;
            postfixBuf.insert(0, symbol);
        }

        return postfixBuf.toString();
    }

    /**
     * Collects the longest run of listed punctuation at the start, or "" when there is none.
     */
    private String leadingPunctuation(String word)
    {
        StringBuffer prefixBuf = new StringBuffer();
        String symbol;
        for (int i = 0; i < word.length(); i++)
        {
            symbol = word.substring(i, i + 1);
            if (!punctuation.contains(symbol))
                break;
            prefixBuf.append(symbol);
        }

        return prefixBuf.toString();
    }
}
