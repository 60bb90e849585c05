/*
 * A named list entry with a description that converts to and from a Hashtable and renders itself
 * as a list row showing an icon and its name.
 */
package unnamed;

import app.main.Icons;
import java.util.Hashtable;
import java.util.Vector;

public final class HashtableRecord extends MediaItem {

   private String name;
   private String description;

   /**
    * Returns null for a null vector. Otherwise it builds one record per element at the same index,
    * and any element that is not a Hashtable fails with ClassCastException.
    */
   public static HashtableRecord[] fromVector(Vector v) {
      if (v != null) {
         HashtableRecord[] records = new HashtableRecord[v.size()];

         for (int i = records.length - 1; i >= 0; --i) {
            records[i] = new HashtableRecord((Hashtable)v.elementAt(i));
         }

         return records;
      } else {
         return null;
      }
   }

   private HashtableRecord(Hashtable hash) {
      super(0,0);
      this.name = (String)hash.get("");
      this.description = (String)hash.get("");
   }

   public HashtableRecord(String str) {
      super(0,0);
      this.name = str;
      this.description = "";
   }

   public final Hashtable toHashtable() {
      Hashtable hash = new Hashtable();
      hash.put("", this.name);
      hash.put("", this.description);
      return hash;
   }

   public final Row createListItem(int layout) {
      TextRow title = new TextRow(layout);
      title.setContent(this.name, 513);

      Form row = new Form(new Row[]{new Label(Icons.mainIcon.getIcon(1)), title}, layout);
      // Attaching this record as the row's data links the row back to the record it was built
      // from.
      row.setData(this);
      return row;
   }

   public final void setDescription(String str) {
      this.description = str;
   }

   public final String getDescription() {
      return this.description;
   }

   public final void setName(String s) {
      this.name = s;
   }

   public final String getName() {
      return this.name;
   }
}
