/*
 * Decodes HTML character references in one pass using two buffers. Plain text goes straight into
 * decoded, while text from an '&' onwards collects in entityName until a ';' closes it. A closed
 * reference becomes one character: numeric when it starts with '#', otherwise looked up by name,
 * with '?' for unknown names. If any step throws, unescape returns the input unchanged; otherwise
 * toString flushes an unclosed reference as literal text and returns the result.
 */
package unnamed;

public final class HtmlUnescaper {

   /**
    * Output built so far, presized to the input length because decoding only keeps or shrinks
    * text.
    */
   private final StringBuffer decoded;
   /**
    * Pending reference text, starting with its '&'; an empty buffer means no reference is open.
    */
   private final StringBuffer entityName;
   /**
    * When set, a stray '&' inside an open reference throws, and toString leaves an unclosed
    * reference out of the result.
    */
   private final boolean strict;

   /**
    * Null in gives null out. Example "a&b&#65;": 'a' is copied and "&b" is buffered. The second
    * '&' flushes "&b" as text and opens "&#65", and ';' turns that into char 65 if IoUtil.toInt
    * parses it as 65, giving "a&bA".
    */
   public static String unescape(String escaped) {
      if (escaped == null) {
         return null;
      }

      int len = escaped.length();
      HtmlUnescaper unescaper = new HtmlUnescaper(len, false);

      try {
         for (var i = 0; i < len; ++i) {
            char c = escaped.charAt(i);
            int entitySize = unescaper.entityName.length();

            // Any char other than '&' and ';', or a ';' with no open reference, is plain: it is
            // buffered if a reference is open, else copied to the output.
            if (c != '&' && (c != 59 || entitySize == 0)) {
               if (entitySize != 0) {
                  unescaper.entityName.append(c);
               } else {
                  unescaper.decoded.append(c);
               }
            } else if (c == '&' && entitySize != 0) {
               // A second '&' while a reference is open means the open text cannot be a reference,
               // so in non-strict mode it is emitted as literal text.
               if (unescaper.strict) {
                  throw new Exception("Special symbol");
               }

               if (entitySize != 0) {
                  unescaper.decoded.append(unescaper.entityName.toString());
                  unescaper.entityName.setLength(0);
               }

               // the '&' after a stray one starts the next entity
               unescaper.entityName.append(c);
            } else if (c == '&') {
               unescaper.entityName.append(c);
            } else {
               // A ';' that closes an open reference first drops the leading '&'. For "&;" the
               // buffer is then empty and charAt(0) throws, so the whole input is returned as is.
               unescaper.entityName.deleteCharAt(0);
               if (unescaper.entityName.charAt(0) == 35) {
                  unescaper.entityName.deleteCharAt(0);
                  // IoUtil.toInt is given -1 as its default. A negative result, or one above
                  // 0xFFFF, cannot fit in one char and throws, which returns the original input.
                  int value = IoUtil.toInt(unescaper.entityName.toString(), -1);
                  if (value < 0 || value > '\uffff') {
                     throw new Exception("Special symbol");
                  }

                  unescaper.decoded.append((char)value);
               } else {
                  // Names are matched case-sensitively, so "prime" and "Prime" give different
                  // chars; a name not in the chain yields a single '?'.
                  String entity = unescaper.entityName.toString();
                  if ("".equals(entity)) {
                     unescaper.decoded.append('&');
                  } else if ("quot".equals(entity)) {
                     unescaper.decoded.append('"');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('<');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('>');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('\u00a0');
                  } else if ("iexcl".equals(entity)) {
                     unescaper.decoded.append('¡');
                  } else if ("cent".equals(entity)) {
                     unescaper.decoded.append('¢');
                  } else if ("euro".equals(entity)) {
                     unescaper.decoded.append('€');
                  } else if ("pound".equals(entity)) {
                     unescaper.decoded.append('£');
                  } else if ("curren".equals(entity)) {
                     unescaper.decoded.append('¤');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('¥');
                  } else if ("brvbar".equals(entity)) {
                     unescaper.decoded.append('¦');
                  } else if ("sect".equals(entity)) {
                     unescaper.decoded.append('§');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('¨');
                  } else if ("copy".equals(entity)) {
                     unescaper.decoded.append('©');
                  } else if ("ordf".equals(entity)) {
                     unescaper.decoded.append('ª');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('«');
                  } else if ("not".equals(entity)) {
                     unescaper.decoded.append('¬');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('\u00ad');
                  } else if ("reg".equals(entity)) {
                     unescaper.decoded.append('®');
                  } else if ("macr".equals(entity)) {
                     unescaper.decoded.append('¯');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('°');
                  } else if ("plusmn".equals(entity)) {
                     unescaper.decoded.append('±');
                  } else if ("times".equals(entity)) {
                     unescaper.decoded.append('×');
                  } else if ("divide".equals(entity)) {
                     unescaper.decoded.append('÷');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('²');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('³');
                  } else if ("acute".equals(entity)) {
                     unescaper.decoded.append('´');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('ƒ');
                  } else if ("micro".equals(entity)) {
                     unescaper.decoded.append('\u00b5');
                  } else if ("para".equals(entity)) {
                     unescaper.decoded.append('¶');
                  } else if ("middot".equals(entity)) {
                     unescaper.decoded.append('\u00b7');
                  } else if ("cedil".equals(entity)) {
                     unescaper.decoded.append('¸');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('¹');
                  } else if ("ordm".equals(entity)) {
                     unescaper.decoded.append('º');
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append('»');
                  } else if ("frac14".equals(entity)) {
                     unescaper.decoded.append('¼');
                  } else if ("frac12".equals(entity)) {
                     unescaper.decoded.append('½');
                  } else if ("frac34".equals(entity)) {
                     unescaper.decoded.append('¾');
                  } else if ("iquest".equals(entity)) {
                     unescaper.decoded.append('¿');
                  } else if ("larr".equals(entity)) {
                     unescaper.decoded.append('←');
                  } else if ("uarr".equals(entity)) {
                     unescaper.decoded.append('↑');
                  } else if ("rarr".equals(entity)) {
                     unescaper.decoded.append('→');
                  } else if ("darr".equals(entity)) {
                     unescaper.decoded.append('↓');
                  } else if ("harr".equals(entity)) {
                     unescaper.decoded.append('↔');
                  } else if ("spades".equals(entity)) {
                     unescaper.decoded.append('♠');
                  } else if ("clubs".equals(entity)) {
                     unescaper.decoded.append('♣');
                  } else if ("hearts".equals(entity)) {
                     unescaper.decoded.append('♥');
                  } else if ("diams".equals(entity)) {
                     unescaper.decoded.append('♦');
                  } else if ("circ".equals(entity)) {
                     unescaper.decoded.append((char)710);
                  } else if ("tilde".equals(entity)) {
                     unescaper.decoded.append('˜');
                  } else if ("trade".equals(entity)) {
                     unescaper.decoded.append((char)8482);
                  } else if ("bull".equals(entity)) {
                     unescaper.decoded.append((char)8226);
                  } else if ("hellip".equals(entity)) {
                     unescaper.decoded.append((char)8230);
                  } else if ("prime".equals(entity)) {
                     unescaper.decoded.append((char)8242);
                  } else if ("Prime".equals(entity)) {
                     unescaper.decoded.append((char)8243);
                  } else if ("oline".equals(entity)) {
                     unescaper.decoded.append((char)8254);
                  } else if ("frasl".equals(entity)) {
                     unescaper.decoded.append((char)8260);
                  } else if ("ndash".equals(entity)) {
                     unescaper.decoded.append((char)8211);
                  } else if ("mdash".equals(entity)) {
                     unescaper.decoded.append((char)8212);
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append((char)8216);
                  } else if ("rsquo".equals(entity)) {
                     unescaper.decoded.append((char)8217);
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append((char)8218);
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append((char)8220);
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append((char)8221);
                  } else if ("".equals(entity)) {
                     unescaper.decoded.append((char)8222);
                  } else {
                     unescaper.decoded.append('?');
                  }
               }

               // Clearing the buffer closes the reference, so the following chars go straight to
               // the output again.
               unescaper.entityName.setLength(0);
            }
         }
      } catch (Exception e) {
         // Any failure, including index errors from malformed references, discards the partial
         // output and returns the input untouched.
         return escaped;
      }

      // append unconsumed chars
      return unescaper.toString();
   }

   private HtmlUnescaper(int len, boolean isStrict) {
      this.decoded = new StringBuffer(len);
      this.entityName = new StringBuffer();
      this.strict = false;
   }

   /**
    * Flushes leftover reference text as literal: "x&ab" ends with "&ab" still buffered and returns
    * "x&ab". The buffer is cleared, so a second call does not append it again.
    */
   public final String toString() {
      if (!this.strict && this.entityName.length() != 0) {
         // append unconsumed chars
         this.decoded.append(this.entityName.toString());
         this.entityName.setLength(0);
      }

      return this.decoded.toString();
   }
}
