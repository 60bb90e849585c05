/*
 * Minimal JSON reader and writer over Hashtable and Vector. parseToken looks at one leading byte
 * and hands off to the object, string and number readers, which pass the byte that ended a value
 * back through a one-element int array so the enclosing array or object can use it as its
 * delimiter. Objects become Hashtable, arrays Vector, numbers Integer, true and false Boolean, and
 * null values are dropped. stringify goes the other way for Hashtable, Vector, String and Integer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Json
{
  public static Object parse(byte[] json)
  {
    return parse(json, false);
  }

  /**
   * wantsValue skips the HTML unescaping of string values. When the leading byte starts no known
   * value, parseToken returns the stream itself and the whole input is decoded as plain text
   * instead, so a body like OK comes back as a String.
   */
  public static Object parse(byte[] json, boolean wantsValue)
  {
    if (json.length == 0)
      return null;
    ByteArrayInputStream stream = new ByteArrayInputStream(json);
    Object result = parseValue(stream, wantsValue);
    if (result == stream)
      result = IoUtil.decode(json, true);
    IoUtil.close(stream);
    return result;
  }

  public static Object parse(InputStream stream)
  {
    return parseValue(stream, false);
  }

  private static Object parseValue(InputStream stream, boolean wantsValue)
  {
    Object obj = null;
    try
    {
      // The first byte is read here and passed in a one-element array so parseToken can hand back
      // the byte after a number.
      int[] token = new int[] { stream.read() };
      obj = parseToken(stream, token, wantsValue);
      return obj;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return obj;
  }

  private static Object parseToken(InputStream stream, int[] token, boolean wantsValue) throws IOException
  {
    // Skips spaces, newlines, carriage returns and tabs before the value.
    for (;; token[0] = stream.read())
    {
      if ((token[0] != 32) && (token[0] != 10) && (token[0] != 13) && (token[0] != 9))
        break;
    }
    if (token[0] < 0)
      return null;
    if (token[0] == 34)
      return parseString(stream, wantsValue);
    if (token[0] == 91)
    {
      Vector v = new Vector();
      int delim = 0;
      // Reads the next byte as a delimiter; commas and whitespace are skipped and anything else
      // starts an element. After a number, b[0] holds the byte that ended it, so in [1,2] the ']'
      // after 2 ends the array without another read.
      while ((delim != 93) && ((delim = stream.read()) >= 0))
        if (delim == 93)
        {
          break;
        }
        else if (" \t\n\r,".indexOf(delim) < 0)
        {
          int[] b = { delim };
          Object val = parseToken(stream, b, wantsValue);
          delim = b[0];
          if (val != null)
            v.addElement(val);
        }
      return v;
    }
    if (token[0] == 123)
      return parseObject(stream, wantsValue);
    if (((token[0] < 48) || (token[0] > 57)) && (token[0] != 45))
    {
      if ((token[0] == 102) || (token[0] == 116))
      {
        // Literals are not checked: after 't' three bytes are skipped (rue), after 'f' four
        // (alse), after 'n' three (ull).
        IoUtil.skipBytes(stream, 3);
        if (token[0] == 102)
          IoUtil.skipBytes(stream, 1);
        return new Boolean(token[0] == 116);
      }
      if (token[0] == 110)
      {
        IoUtil.skipBytes(stream, 3);
        return null;
      }
    }
    else
    {
      return parseNumber(stream, token);
    }
    // Unknown leading byte: returning the stream itself tells callers that nothing could be
    // parsed.
    return stream;
  }

  /**
   * State machine over i: 0 waits for the quote that opens a key, 1 waits for the colon, 2 parses
   * the value and returns to 0. Keys are trimmed, a null value is not stored, and a repeated key
   * keeps its last value.
   */
  private static Hashtable parseObject(InputStream stream, boolean wantsValue) throws IOException
  {
    Hashtable ret = new Hashtable();
    int i = 0;
    String key = null;
    int b = 0;
    while (b != 125)
    {
      if ((b = stream.read()) < 0)
        return ret;
      if (b == 125)
        return ret;
      switch (i)
      {
      case 0:
        if ((i = b == 34 ? 1 : 0) != 0)
          key = (parseString(stream, false).trim());
        break;
      case 1:
        if (b == 58)
          i = 2;
        break;
      case 2:
        int[] temp = { b };
        Object obj = parseToken(stream, temp, wantsValue);
        // A number that ends on '}' leaves it in b, so {"a":1} finishes here without reading
        // further.
        b = temp[0];
        i = 0;
        if (obj != null)
          ret.put(key, obj);
      }
    }
    return ret;
  }

  private static String parseString(InputStream stream, boolean wantsValue) throws IOException
  {
    int b = 0;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // Reads to the closing quote or end of input. A backslash before n, t or r gives newline, tab
    // or carriage return; before any other byte, such as a quote or a backslash, that byte is
    // kept.
    while (((b = stream.read()) != 34) && (b >= 0))
      if (b == 92)
      {
        b = stream.read();
        if (b == 110)
          b = 10;
        else if (b == 116)
          b = 9;
        else if (b == 114)
          b = 13;
        bos.write(b);
      }
      else
      {
        bos.write(b);
      }
    IoUtil.close(bos);
    String temp = IoUtil.decode(bos.toByteArray(), true);
    // A quoted null yields null, and every <br> becomes a newline before the optional HTML
    // unescape.
    if ("null".equals(temp))
      return null;
    temp = IoUtil.replace(temp, "<br>", "\n");
    if (wantsValue)
      return temp;
    return HtmlUnescaper.unescape(temp);
  }

  /**
   * A leading 0x or 0X switches to hexadecimal, so "0x1F" yields 31. The digits after a '.' are
   * skipped, so "3.5" yields 3. Unparsable text is logged and yields 0.
   */
  private static Integer parseNumber(InputStream stream, int[] token) throws IOException
  {
    int radix = 10;
    boolean prefixZero = token[0] == '0';
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // A leading 0 is held back until the next byte shows whether 0x follows; otherwise the 0 is
    // written then, so 07 reads as 7. token[0] ends on the first byte after the number.
    if (((token[0] >= 48) && (token[0] <= 57)) || (token[0] == 45))
      do
      {
        if (!prefixZero)
          b.write(token[0]);
        token[0] = (stream.read());
        if (prefixZero)
        {
          prefixZero = false;
          if ((token[0] == 120) || (token[0] == 88))
          {
            radix = 16;
            token[0] = (stream.read());
            continue;
          }
          b.write(48);
        }
        if (token[0] == 46)
        {
          do
            token[0] = (stream.read());
          while ((token[0] >= 48) && (token[0] <= 57));
          break;
        }
      }
      while (((token[0] >= 48) && (token[0] <= 57)) || ((radix == 16) && (((token[0] >= 65) && (token[0] <= 70)) || ((token[0] >= 97) && (token[0] <= 102)))));
    IoUtil.close(b);
    String digits = IoUtil.decode(b.toByteArray(), true);
    try
    {
      return Integer.valueOf(digits, radix);
    }
    catch (NumberFormatException x)
    {
      StatsReporter.log("NFE: " + digits);
    }
    return new Integer(0);
  }

  /**
   * Keys are cast to String, and strings are quoted without escaping their content; the trailing
   * comma is removed only when at least one entry was written. Any other type, Boolean and null
   * included, throws IllegalArgumentException.
   */
  private static String stringify(Object object)
  {
    StringBuffer sb;
    if ((object instanceof Hashtable))
    {
      Hashtable obj = (Hashtable)object;
      sb = new StringBuffer("{");
      Object key = null;
      for (Enumeration e = obj.keys(); e.hasMoreElements();)
        sb.append('"').append((String)(key = e.nextElement())).append('"').append(':').append(stringify(obj.get(key))).append(',');
      if (key != null)
        sb.setLength(sb.length() - 1);
      return sb.append('}').toString();
    }
    if ((object instanceof Vector))
      return stringifyArray((Vector)object);
    if ((object instanceof String))
      return "\"" + object + "\"";
    if ((object instanceof Integer))
      return object.toString();
    throw new IllegalArgumentException("[JSON] obj");
  }

  /**
   * Elements are stringified in order and joined by commas; an empty Vector gives [].
   */
  public static String stringifyArray(Vector obj)
  {
    StringBuffer sb = new StringBuffer("[");
    for (int i = 0; i < obj.size(); i++)
      sb.append(stringify(obj.elementAt(i))).append(',');
    if (obj.size() > 0)
      sb.setLength(sb.length() - 1);
    return sb.append(']').toString();
  }

  static
  {
    // Registers two space-separated lists with IoUtil: the escaped forms first, then the literal
    // characters in the same order.
    IoUtil.registerEscapes("\\n " + "\\r " + "\\t " + "\\/ " + "\\\\", ' ');
    IoUtil.registerEscapes("\n " + "\r " + "\t " + "/ " + "\\", ' ');
  }
}
