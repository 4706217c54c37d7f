package unnamed;

import java.util.Vector;

public final class JsonArray {

/**
 * The Vector where the JSONArray's properties are kept.
 */
private Vector items = new Vector();

/**
 * Construct an empty JSONArray.
 */
public JsonArray() {
}

/**
 * Construct a JSONArray from a JsonTokener.
 * @param x A JsonTokener
 * @throws JsonException If there is a syntax error.
 */
public JsonArray(JsonTokener x) throws JsonException {
      this();
      if (x.nextClean() != '[') {
          throw x.syntaxError("A JSONArray text must start with '['");
      }
      if (x.nextClean() == ']') {
          return;
      }
      x.back();
      for (;;) {
          if (x.nextClean() == ',') {
              x.back();
              items.addElement(null);
          } else {
              x.back();
              items.addElement(x.nextValue());
          }
          switch (x.nextClean()) {
          case ';':
          case ',':
              if (x.nextClean() == ']') {
                  return;
              }
              x.back();
              break;
          case ']':
              return;
        default:
            throw x.syntaxError("Expected a ',' or ']'");
        }
    }
}

/**
 * Make a string from the contents of this JSONArray. The
 * <code>separator</code> string is inserted between each element.
 * Warning: This method assumes that the data structure is acyclical.
 * @param separator A string that will be inserted between the elements.
 * @return a string.
 * @throws JsonException If the array contains an invalid number.
 */
private String join(String separator) throws JsonException {
      int len = items.size();
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < len; i += 1) {
          if (i > 0) {
              sb.append(separator);
          }
          sb.append(JsonUtil.stringify(items.elementAt(i)));
      }
      return sb.toString();
  }

/**
* Make a JSON text of this JSONArray. For compactness, no
* unnecessary whitespace is added.  If it is not possible to produce a
* syntactically correct JSON text then null will be returned instead. This
* could occur if the array contains an invalid number.
* <p>
* Warning: This method assumes that the data structure is acyclical.
*
* @return a printable, displayable, transmittable
*  representation of the array.
*/
public final String toString() {
  try {
      return '[' + join(",") + ']';
  } catch (Exception e) {
      return null;
  }
}

}
