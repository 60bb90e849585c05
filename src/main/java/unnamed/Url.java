/*
 * Holds a base address plus its own copy of extra arguments, and builds the final string as the
 * base followed by the arguments.
 */
package unnamed;

/**
 * урл: базовая строка и дополнительные аргументы
 */

public final class Url {

   // базовый урл, может содержать get параметры после '?'
   private String base;
   /**
    * Never null: every constructor makes a fresh copy, so addArguments never changes the
    * UrlArguments a caller passed in.
    */
   private final UrlArguments arguments;

   public Url(String s) {
      this(s, null);
   }

   public Url(Url other) {
      this(other.base, other.arguments);
   }

   public Url(String str, UrlArguments uArgs) {
      this.base = str;
      this.arguments = uArgs == null ? new UrlArguments(null, null) : new UrlArguments(uArgs);
   }

   /**
    * Arguments are appended in reverse order with encoded values: base "h?x=1" with arguments a=1,
    * b=2 builds "h?x=1&b=2&a=1".
    */
   public final String build() {
      StringBuffer sb = new StringBuffer(this.base);
      if(this.arguments!=null){
         sb.append(arguments.toString());
      }

      return sb.toString();
   }

   public final String getBase() {
      return this.base;
   }

   /**
    * Returns the query pairs of the base and then the argument pairs, unencoded and each group
    * reversed: "h?a=1&b=2" with argument c=3 gives b=2, a=1, c=3. A '?' at index 0 is not treated
    * as the start of a query.
    */
   public final String[] getParameters() {
      synchronized(this.arguments) {
         String[] sa;
         int i = this.base.indexOf('?');
         if(i>0){
                  sa = IoUtil.split(this.base.substring(i + 1), '&');
         }else{
                  sa = new String[0];
         }
         
         String[] result = new String[sa.length + this.arguments.size()];
         int j = 0;
         for (int k = sa.length - 1; k >= 0; --k) {
            result[j++] = sa[k];
         }

         for (int k = this.arguments.size() - 1; k >= 0; --k) {
            result[j++] = this.arguments.getArgument(k);
         }

         return result;
      }
   }

   public final UrlArguments getArguments() {
      return this.arguments;
   }

   public final void replace(String s1, String s2) {
      this.base = IoUtil.replace(this.base, s1, s2, false);
   }

   public final boolean startsWith(String s) {
      return this.base.startsWith(s);
   }

   public final Url append(String s) {
      this.base = this.base + s;
      return this;
   }


   public final Url addArguments(UrlArguments uArgs) {
      this.arguments.merge(uArgs);
      return this;
   }

   /**
    * Equal to a String or Url that builds to the same text; any other object falls back to
    * identity.
    */
   public final boolean equals(Object obj) {
      if (obj instanceof String) {
         return this.build().equals(obj);
      } else if (obj instanceof Url) {
         return ((Url)obj).build().equals(this.build());
      }
      return super.equals(obj);
   }
}
