/*
 * Base for one language's hyphenation patterns. Subclasses supply the minimum and maximum pattern
 * lengths and the lookup table, and loadPatterns fills that table from packed strings.
 */
package app.reader;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class HyphenPatterns
{

    public abstract int getMinPatternLength();

    public abstract int getMaxPatternLength();

    public abstract Hashtable getPatterns();

    /**
     * Each key is a pattern length, and each value is patterns of that length joined end to end.
     * Each chunk is stored whole under itself with the digits removed. Example: length 3 with
     * "a1bc2d" stores "a1b" under "ab" and "c2d" under "cd". The value's length must be a multiple
     * of the key, or substring throws.
     */
    protected final void loadPatterns(Hashtable patterns)
    {
        Enumeration patternNames = patterns.keys();
        while (patternNames.hasMoreElements())
        {
            Integer patternLength = (Integer) patternNames.nextElement();
            String rawPatterns = (String) patterns.get(patternLength);
            int position = 0;
            while (position < rawPatterns.length())
            {
                String checkingPattern = rawPatterns.substring(position,
                    position + patternLength.intValue());
                char schemeChars[] = checkingPattern.toCharArray();
                StringBuffer patternSchemeBuf = new StringBuffer();
                for (int i = 0; i < schemeChars.length; i++)
                    if (schemeChars[i] != '0' && schemeChars[i] != '1' &&
                            schemeChars[i] != '2' && schemeChars[i] != '3' &&
                            schemeChars[i] != '4' && schemeChars[i] != '5' &&
                            schemeChars[i] != '6' && schemeChars[i] != '7' &&
                            schemeChars[i] != '8' && schemeChars[i] != '9')
                        patternSchemeBuf.append(schemeChars[i]);

                // A later chunk with the same letters replaces the earlier one.
                getPatterns().put(patternSchemeBuf.toString(), checkingPattern);
                position += patternLength.intValue();
            }
        }
    }
}
