/**
 * Maps a UTF-16 code unit to an integer class code by walking ascending upper bounds; callers then
 * test single bits of that code with the hasBit methods. Control and space characters get small
 * codes such as 14, 30 and 32. ASCII digits, letters and punctuation get 1156, 644 and 2180, while
 * Thai, CJK and fullwidth ranges get their own codes. The first matching bound wins, so moving a
 * range in the chain changes the result for every character up to its bound.
 */
public final class LineBreakClassifier {
  public static int lineBreakClass(short unicodeChar) {
    // Compared as 0 to 65535, so units at or above 0x8000, which are negative as a short, still
    // fall into the high ranges. For example, U+FF01 is -255 as a short but 65281 here.
    int c = toUnsigned(unicodeChar);
    int breakClass;

    // The equality tests below use the signed value, which matches c for these small code points.
    if (unicodeChar == 0) {
      breakClass = 14;
    } else if (unicodeChar == 32 || unicodeChar == 29 || unicodeChar == 173 || unicodeChar == 9) {
      breakClass = 14;
    } else if (unicodeChar == 13 || unicodeChar == 10 || unicodeChar == 13) {
      breakClass = 30;
    } else if (unicodeChar == 31) {
      breakClass = 32;
    } else if (unicodeChar == 13) {
      breakClass = 30;
    } else if (c <= 47) {
      breakClass = 2180;
    } else if (c <= 57) {
      breakClass = 1156;
    } else if (c <= 64) {
      breakClass = 2180;
    } else if (c <= 90) {
      breakClass = 644;
    } else if (c <= 96) {
      breakClass = 2180;
    } else if (c <= 122) {
      breakClass = 644;
    } else if (c <= 191) {
      breakClass = 2180;
    } else {
      // Latin-1 letters, Latin extended, Greek and Cyrillic
      if (c <= 255) {
        breakClass = 644;
      } else if (c <= 974) {
        breakClass = 644;
      } else if (c <= 1273) {
        breakClass = 644;
      }
      // Thai
      else if (c <= 3630) {
        breakClass = 6;
      } else if (c <= 3652) {
        breakClass = 6;
      } else if (c <= 3632) {
        breakClass = 6;
      } else if (c <= 3635) {
        breakClass = 6;
      } else if (c <= 3653) {
        breakClass = 6;
      } else if (c <= 3641) {
        breakClass = 4;
      } else if (c <= 3633) {
        breakClass = 4;
      } else if (c <= 3639) {
        breakClass = 4;
      } else if (c <= 3659) {
        breakClass = 4;
      } else if (c <= 3655) {
        breakClass = 4;
      } else if (c <= 3662) {
        breakClass = 4;
      } else if (c <= 3642) {
        breakClass = 4;
      } else if (c <= 3673) {
        breakClass = 1030;
      } else if (c <= 3631) {
        breakClass = 6;
      } else if (c <= 3647) {
        breakClass = 6;
      } else if (c <= 3654) {
        breakClass = 6;
      } else if (c <= 3663) {
        breakClass = 6;
      } else if (c <= 3675) {
        breakClass = 6;
      } else if (c <= 3644) {
        breakClass = 14;
      }
      else if (c <= 7923) {
        breakClass = 644;
      } else if (c <= 8191) {
        breakClass = 644;
      } else if (c <= 8213) {
        breakClass = 2180;
      } else if (c <= 10174) {
        breakClass = 2180;
      }
      // CJK
      else if (c <= 12288) {
        breakClass = 260;
      } else if (c <= 12290) {
        breakClass = 324;
      } else if (c <= 12352) {
        breakClass = 260;
      } else if (c <= 12436) {
        breakClass = 326;
      } else if (c <= 12444) {
        breakClass = 324;
      }
      else if (c <= 12540) {
        breakClass = 326;
      } else if (c <= 64045) {
        breakClass = 326;
      }
      // Fullwidth forms
      else if (c <= 65281) {
        // Fullwidth codes differ from their ASCII counterparts by bit 2 only: 2182 against 2180,
        // 1158 against 1156, and 646 against 644.
        breakClass = 2182;
      } else if (c <= 65282) {
        breakClass = 2180;
      } else if (c <= 65286) {
        breakClass = 2182;
      } else if (c <= 65287) {
        breakClass = 2180;
      } else if (c <= 65288) {
        breakClass = 2182;
      } else if (c <= 65289) {
        breakClass = 2180;
      } else if (c <= 65291) {
        breakClass = 2182;
      } else if (c <= 65292) {
        breakClass = 2180;
      } else if (c <= 65293) {
        breakClass = 2182;
      } else if (c <= 65294) {
        breakClass = 2180;
      } else if (c <= 65295) {
        breakClass = 2182;
      } else if (c <= 65305) {
        breakClass = 1158;
      } else if (c <= 65312) {
        breakClass = 2180;
      }
      else if (c <= 65338) {
        breakClass = 646;
      } else if (c <= 65340) {
        breakClass = 2182;
      } else if (c <= 65341) {
        breakClass = 2180;
      } else if (c <= 65344) {
        breakClass = 2182;
      } else if (c <= 65370) {
        breakClass = 646;
      } else if (c <= 65374) {
        breakClass = 2182;
      }
      // Halfwidth punctuation and katakana
      else if (c <= 65386) {
        breakClass = 324;
      } else if (c <= 65437) {
        breakClass = 260;
      } else if (c <= 65439) {
        breakClass = 324;
      } else if (c <= 65509) {
        breakClass = 2182;
      }
      // Halfwidth forms
      else if (c <= 65518) {
        breakClass = 2180;
      } else {
        breakClass = 2180;
      }
    }

    // Every code returned except 32 has bit 4 set (for example 644 & 4 = 4), so hasBit4 is false
    // only for character 31.
    return breakClass;
  }

  /**
   * Each hasBit method tests one mask; hasBits is true when any bit of the mask is set.
   */
  public static boolean hasBit4(int classCode) {
    return hasBits(classCode, 4);
  }

  public static boolean hasBit2(int classCode) {
    return hasBits(classCode, 2);
  }

  /**
   * Among lineBreakClass results, only 32 (character 31) sets this bit.
   */
  public static boolean hasBit32(int classCode) {
    return hasBits(classCode, 32);
  }

  /**
   * True only for 14 and 30, the codes given to the space-like and line-ending characters.
   */
  public static boolean hasBit8(int classCode) {
    return hasBits(classCode, 8);
  }

  /**
   * True only for 30, the code for CR and LF.
   */
  public static boolean hasBit16(int classCode) {
    return hasBits(classCode, 16);
  }

  /**
   * Masks off sign extension, so (short) -1 becomes 65535.
   */
  private static int toUnsigned(short value) {
    return value & 65535;
  }

  private static boolean hasBits(int classCode, int mask) {
    return (classCode & mask) != 0;
  }
}
