// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary.webservice;

/**
 * Table-driven transliteration between slp1, deva (Devanagari), roman (IAST) and telugu, going
 * through SLP1. Spaces, tabs, line breaks and ASCII digits and punctuation pass through (the
 * SLP1 symbols ' ~ . excepted); any other character the tables do not cover comes out as [c].
 */
public class WebServices {
  /** SLP1: 14 vowels, 34 consonants, then anusvara, visarga, candrabindu and avagraha. */
  private static final String SLP1 = "aAiIuUfFxXeEoOkKgGNcCjJYwWqQRtTdDnpPbBmyrlvSzshLMH~'";
  private static final int CONSONANTS = 14, OTHERS = 48;
  private static final String[] SLP1_CODES = SLP1.split("");
  private static final String[] IAST = {"a", "ā", "i", "ī", "u", "ū", "ṛ", "ṝ", "ḷ", "ḹ", "e", "ai",
    "o", "au", "k", "kh", "g", "gh", "ṅ", "c", "ch", "j", "jh", "ñ", "ṭ", "ṭh", "ḍ", "ḍh", "ṇ", "t",
    "th", "d", "dh", "n", "p", "ph", "b", "bh", "m", "y", "r", "l", "v", "ś", "ṣ", "s", "h", "ḻ", "ṃ",
    "ḥ", "m̐", "'"};
  /** Devanagari in SLP1 order; Telugu is the same 0x300 higher. */
  private static final String DEVA = "अआइईउऊऋॠऌॡएऐओऔकखगघङचछजझञटठडढणतथदधनपफबभमयरलवशषसहळंःँऽ";
  /** Vowel signs in SLP1 order; a has none. */
  private static final String SIGNS = " ािीुूृॄॢॣेैोौ";
  private static final char VIRAMA = '्';
  /** Put in front of a character no table covers, which fromSlp1 then writes as [c]. */
  private static final char MARK = '\uFFFF';

  public static String transformString(String text, TransformMap map) {
    return fromSlp1(toSlp1(text, map.from), map.to);
  }

  private static boolean isScript(String encoding) {
    return encoding.equals("deva") || encoding.equals("telugu");
  }

  private static int shift(String encoding) {
    return encoding.equals("telugu") ? 0x300 : 0;
  }

  private static boolean passes(char c) {
    return (c >= ' ' && c < 127 && !Character.isLetter(c)) || c == '\t' || c == '\n' || c == '\r';
  }

  private static String toSlp1(String s, String encoding) {
    StringBuilder sb = new StringBuilder();
    String[] codes = encoding.equals("roman") ? IAST : SLP1_CODES;
    int shift = shift(encoding);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (isScript(encoding)) {
        char d = (char) (c - shift);
        int k = DEVA.indexOf(d);
        if (k >= 0) {
          sb.append(SLP1.charAt(k));
          // a consonant carries an a unless a vowel sign or virama follows
          char next = i + 1 < s.length() ? (char) (s.charAt(i + 1) - shift) : 0;
          if (k >= CONSONANTS && k < OTHERS && SIGNS.indexOf(next, 1) < 0 && next != VIRAMA) {
            sb.append('a');
          }
        } else if ((k = SIGNS.indexOf(d, 1)) > 0) {
          sb.append(SLP1.charAt(k));
        } else if (c == '।' || c == '॥') {
          sb.append(c == '।' ? "." : "..");
        } else if (d >= '०' && d <= '९') {
          sb.append((char) (d - '०' + '0'));
        } else if (d != VIRAMA) {
          sb.append(passes(c) ? "" : String.valueOf(MARK)).append(c);
        }
      } else {
        // longest match first, e.g. "ai" before "a"
        int k = -1;
        for (int j = 0; j < codes.length; j++) {
          if (s.startsWith(codes[j], i) && (k < 0 || codes[j].length() > codes[k].length())) {
            k = j;
          }
        }
        if (k >= 0) {
          sb.append(SLP1.charAt(k));
          i += codes[k].length() - 1;
        } else {
          sb.append(passes(c) ? "" : String.valueOf(MARK)).append(c);
        }
      }
    }
    return sb.toString();
  }

  private static String fromSlp1(String s, String encoding) {
    StringBuilder sb = new StringBuilder();
    String[] codes = encoding.equals("roman") ? IAST : SLP1_CODES;
    int shift = shift(encoding);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      int k = SLP1.indexOf(c);
      if (c == MARK) {
        sb.append('[').append(s.charAt(++i)).append(']');
      } else if (k < 0) {
        sb.append(c);
      } else if (!isScript(encoding)) {
        sb.append(codes[k]);
      } else {
        sb.append((char) (DEVA.charAt(k) + shift));
        if (k >= CONSONANTS && k < OTHERS) {
          // a following vowel becomes its sign (none for a); no vowel gives a virama
          int v = i + 1 < s.length() ? SLP1.indexOf(s.charAt(i + 1)) : -1;
          if (v >= 0 && v < CONSONANTS) {
            if (v > 0) {
              sb.append((char) (SIGNS.charAt(v) + shift));
            }
            i++;
          } else {
            sb.append((char) (VIRAMA + shift));
          }
        }
      }
    }
    return sb.toString();
  }
}
