/*
 * Checked exception that carries only the message of a RecordStoreException; the cause itself is
 * not kept.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

public final class RecordStoreFailure extends Exception
{
  RecordStoreFailure(RecordStoreException e)
  {
    super(e.getMessage());
  }
}
