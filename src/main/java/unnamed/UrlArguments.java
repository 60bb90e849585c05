/*
 * Stores name/value pairs as two parallel arrays of equal length, which are copied on construction
 * and replaced wholesale on merge, and renders them as query text.
 */
package unnamed;

/**
 * параметры идущие после "?"
 * 
 */
public final class UrlArguments {

   private String[] names;
   private String[] values;

   /**
    * Null arrays count as empty, and unequal lengths throw IllegalArgumentException. Copying the
    * arrays keeps later edits to the caller's arrays from changing this object.
    */
   public UrlArguments(String[] keys, String[] vals) {
      if (keys == null) {
         keys = new String[0];
      }

      if (vals == null) {
         vals = new String[0];
      }

      if (keys.length != vals.length) {
         throw new IllegalArgumentException("URLArguments");
      }

      this.names = new String[keys.length];
      this.values = new String[vals.length];
      System.arraycopy(keys, 0, this.names, 0, keys.length);
      System.arraycopy(vals, 0, this.values, 0, vals.length);
   }

   public UrlArguments(UrlArguments other) {
      this(other.names, other.values);
   }


   /**
    * разворачивается в обратном порядке
    */
   public final String toString() {
      // Names a, b with values 1, 2 give "&b=2&a=1". Each pair starts with '&' so the text can
      // follow a base that already has a query, and only the values are URL-encoded.
      StringBuffer sb = new StringBuffer();
      synchronized (this) {
         for (int i = names.length - 1; i >= 0; --i) {
            sb.append('&').append(names[i]).append('=').append(IoUtil.urlEncode(values[i]));
         }
      }
      return sb.toString();
   }

   public final String getArgument(int i) {
      synchronized (this) {
         // Unlike toString, this does not encode the value; an index outside 0..size()-1 throws
         // ArrayIndexOutOfBoundsException.
         return new StringBuffer().append(names[i]).append('=').append(values[i]).toString();
      }
   }

   /**
    * Appends the other object's pairs after this object's own into new arrays and swaps both in
    * under the lock, so toString and getArgument see either the old or the new pair set. Returns
    * this for chaining.
    */
   public final UrlArguments merge(UrlArguments other) {
      int n = names.length + other.names.length;

      synchronized (this) {
         String[] mergedNames = new String[n];
         String[] mergedValues = new String[n];

         System.arraycopy(names, 0, mergedNames, 0, names.length);
         System.arraycopy(other.names, 0, mergedNames, names.length, other.names.length);
         System.arraycopy(values, 0, mergedValues, 0, values.length);
         System.arraycopy(other.values, 0, mergedValues, values.length, other.values.length);

         this.values = mergedValues;
         this.names = mergedNames;
      }

      return this;
   }

   /**
    * Equal only when both hold the same pairs in the same order.
    */
   public final boolean equals(Object obj) {
      if (obj instanceof UrlArguments) {
         UrlArguments other = (UrlArguments) obj;
         if (other.names.length != names.length) {
            return false;
         } else {
            for (int i = names.length - 1; i >= 0; --i) {
               if (!other.names[i].equals(names[i]))
                  return false;
               if (!other.values[i].equals(values[i]))
                  return false;
            }
            return true;
         }
      }
      return super.equals(obj);
   }

   public final int size() {
      return names.length;
   }
}
