package app.reader;

import java.util.Hashtable;

/**
 * Russian hyphenation patterns in Liang's form ('_' is the word edge): a break before every
 * consonant that a vowel follows ("1ба", ...), none inside three-consonant word starts, and
 * doubled "сс" split before a consonant.
 */
public final class RussianPatterns extends HyphenPatterns
{
    private static final String CONSONANTS = "бвгджзклмнпрстфхцчшщ";
    private static final String VOWELS = "аеёиоуыэюя";

    private final Hashtable patterns = new Hashtable();

    public RussianPatterns()
    {
        StringBuffer cv = new StringBuffer();
        for (int i = 0; i < CONSONANTS.length(); i++)
            for (int j = 0; j < VOWELS.length(); j++)
                cv.append('1').append(CONSONANTS.charAt(i)).append(VOWELS.charAt(j));
        Hashtable raw = new Hashtable();
        raw.put(new Integer(3), cv.toString());
        raw.put(new Integer(5), "_ст2р_сп2р_ск2р_зд2р_вс2т_вс2к_вс2п_вз2р_вз2д_вз2л_вд2р_мг2н"
            + "с1с2кс1с2т");
        raw.put(new Integer(6), "_вст2р");
        loadPatterns(raw);
    }

    public int getMinPatternLength()
    {
        return 2;
    }

    public int getMaxPatternLength()
    {
        return 5;
    }

    public Hashtable getPatterns()
    {
        return patterns;
    }
}
