/*
 * Holds postal code patterns per country code and uses them to check a code's length, test it
 * against a pattern, and reformat raw input. Countries without patterns always pass both checks,
 * and their input is returned unchanged. Letters are compared only against 'A'–'Z', so lowercase
 * input never matches a letter position.
 */
package address.format;

import java.util.HashMap;

public final class PostalCodeFormatter {

  public String[] usPostalPatterns = {"99999-9999", "99999"};

  public String[] frPostalPatterns = {"99999"};

  public String[] luPostalPatterns = {"LU-9999"};

  public String[] gbPostalPatterns = {
      "AA9A 9AA",
      "AA99 9AA",
      "A9A 9AA",
      "A9 9AA",
      "A99 9AA",
      "AA9 9AA"
  };


  public String[] dePostalPatterns = {"99999"};

  public String[] atPostalPatterns = {"9999"};

  public String[] itPostalPatterns = {"99999"};

  public String[] esPostalPatterns = {"99999"};

  public String[] iePostalPatterns = {"A?? ????"};

  public String[] nlPostalPatterns = {"9999 AA"};

  public String[] bePostalPatterns = {"9999"};

  public String[] plPostalPatterns = {"99-999"};

  public String[] sePostalPatterns = {"999 99"};

  public String[] mxPostalPatterns = {"99999"};

  public String[] caPostalPatterns = {"A9A 9A9"};

  /*
   * Pattern characters: 9 matches only 0-9, A matches only A-Z, ? matches A-Z and 0-9. Any other character is a
   * literal.
   */

  public HashMap<String, String[]> patternsByCountry = new HashMap<String, String[]>();

  public PostalCodeFormatter() {


    patternsByCountry.put("us", usPostalPatterns);
    patternsByCountry.put("fr", frPostalPatterns);
    patternsByCountry.put("lu", luPostalPatterns);
    patternsByCountry.put("gb", gbPostalPatterns);
    // "uk" and "gb" share the same array.
    patternsByCountry.put("uk", gbPostalPatterns);
    patternsByCountry.put("de", dePostalPatterns);
    patternsByCountry.put("it", itPostalPatterns);
    patternsByCountry.put("es", esPostalPatterns);
    patternsByCountry.put("ie", iePostalPatterns);
    patternsByCountry.put("nl", nlPostalPatterns);
    patternsByCountry.put("be", bePostalPatterns);
    patternsByCountry.put("pl", plPostalPatterns);
    patternsByCountry.put("at", atPostalPatterns);
    patternsByCountry.put("se", sePostalPatterns);
    patternsByCountry.put("mx", mxPostalPatterns);
    patternsByCountry.put("ca", caPostalPatterns);

  }


  public final boolean hasLengthMatch(String postalCode, String countryCode) {
    String[] formats = patternsByCountry.get(countryCode);
    // The raw length is compared, including spaces: "SW1A 1AA" has 8 characters, which fits "AA9A
    // 9AA".
    if (formats == null)
      return true;
    for (String format : formats) {
      if (format.length() == postalCode.length())
        return true;
    }
    return false;
  }

  public final boolean matchesPattern(String postalCode, String countryCode) {
    String[] formats = patternsByCountry.get(countryCode);
    if (formats == null)
      return true;

    for (String format : formats) {
      int formatPos = 0;
      int numberPos = 0;

      while (formatPos < format.length() && numberPos < postalCode.length()) {
        char fc = format.charAt(formatPos);
        char nc = postalCode.charAt(numberPos);

        if (fc == '9') {
          // any digit
          if (nc < '0' || nc > '9')
            break;
        } else if (fc == 'A') {
          // any letter
          if (nc < 'A' || nc > 'Z')
            break;
        } else if (fc == '?') {
          // alphanumeric
          if ((nc < '0' || nc > '9') && (nc < 'A' || nc > 'Z'))
            break;
        } else if (nc != fc) {
          break;
        }
        formatPos++;
        numberPos++;
      }
      // A pattern matches once every pattern character has been consumed, and characters beyond it
      // are not checked. For "us", "12345" fails "99999-9999" because the input runs out at
      // position 5, then passes "99999".
      if (formatPos == format.length())
        return true;
    }
    return false;
  }

  public final String formatPostalCode(String postalCode, String countryCode) {
    String[] formats = patternsByCountry.get(countryCode);
    if (formats == null) {
      return postalCode;
    }

    // remove any spaces before processing
    postalCode = postalCode.replace(" ", "");

    // first strip off any leading digits
    if (countryCode.equals("gb") || countryCode.equals("ie")) {
      // Example: "12SW1A1AA" becomes "SW1A1AA".
      int idx = 0;
      while (idx < postalCode.length()) {
        char c = postalCode.charAt(idx);
        if (c < '0' || c > '9') {
          break;
        }
        idx++;
      }

      postalCode = postalCode.substring(idx);

    } else if (countryCode.equals("nl")) {
      // cut at the first digit after the leading four characters
      if (postalCode.length() >= 4) {
        // Example: "1234AB5" becomes "1234AB". Input shorter than four characters loses its
        // letters instead, so "12A" becomes "12".
        for (int i = 4; i < postalCode.length(); i++) {
          char c = postalCode.charAt(i);
          if (c >= '0' && c <= '9') {
            postalCode = postalCode.substring(0, i);
            break;
          }
        }

      } else {
        postalCode = postalCode.replaceAll("([A-Z])+", "");
      }
    } else if (countryCode.equals("ca")) {
      // cut where letters and digits stop alternating
      for (int i = 0; i < postalCode.length(); i++) {
        // Letters are expected at even indexes and digits at odd ones: "K1A0B1" is kept whole and
        // "K11" is cut to "K1".
        char c = postalCode.charAt(i);
        if (i % 2 == 0) {
          // even positions must not be digits
          if (c >= '0' && c <= '9') {
            postalCode = postalCode.substring(0, i);
            break;
          }
        } else {
          // odd positions must not be letters
          if (c >= 'A' && c <= 'Z') {
            postalCode = postalCode.substring(0, i);
            break;
          }
        }
      }
    }
    // truncate to the length of the first pattern without spaces
    if (postalCode.length() > formats[0].replace(" ", "").length()) {
      postalCode = postalCode.substring(0, formats[0].replace(" ", "").length());
    }

    for (int i = 0; i < formats.length; i++) {
      String format = formats[i];
      int formatPos = 0;
      int numberPos = 0;
      String result = "";

      while (numberPos < postalCode.length() && formatPos < format.length()) {
        char fc = format.charAt(formatPos);
        char nc = postalCode.charAt(numberPos);

        if (fc == '9') {
          // any digit
          if (nc < '0' || nc > '9')
            break;
          result = result + nc;
        } else if (fc == 'A') {
          // any letter
          if (nc < 'A' || nc > 'Z')
            break;
          result = result + nc;
        } else if (fc == '?') {
          // alphanumeric
          if ((nc < '0' || nc > '9') && (nc < 'A' || nc > 'Z'))
            break;
          result = result + nc;
        } else if (nc == fc) {
          result = result + nc;
        } else {
          // A literal that differs from the input is inserted without using up an input character.
          // For "us", "123456789" becomes "12345-6789". For "gb", "SW1A1AA" becomes "SW1A 1AA".
          result = result + fc;
          formatPos++;
          continue;
        }
        formatPos++;
        numberPos++;
      }
      // The first pattern that uses up all of the input wins, even if only part of the pattern was
      // used: "us" input "123" returns "123". If no pattern fits, the cleaned input is returned.
      if (numberPos == postalCode.length()) {
        return result;
      }
    }
    return postalCode;
  }
}
