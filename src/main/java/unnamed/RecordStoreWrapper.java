/*
 * Wraps a MIDP RecordStore; every method passes straight through and rethrows any
 * RecordStoreException as RecordStoreFailure, so callers handle a single checked type. Instances
 * come only from open, since the constructor is private.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreWrapper
{
  private final RecordStore store;

  /**
   * With create false, a missing store makes open throw RecordStoreFailure instead of creating
   * one.
   */
  public static RecordStoreWrapper open(String recordName, boolean create) throws RecordStoreFailure
  {
    try
    {
      return new RecordStoreWrapper(RecordStore.openRecordStore(recordName, create));
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }

  private RecordStoreWrapper(RecordStore rs)
  {
    this.store = rs;
  }

  public final int getRecordCount() throws RecordStoreFailure
  {
    try
    {
      return this.store.getNumRecords();
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }

  /**
   * Record ids are the ones RecordStore assigns, starting at 1; an unknown id throws
   * RecordStoreFailure.
   */
  public final byte[] getRecord(int id) throws RecordStoreFailure
  {
    try
    {
      return this.store.getRecord(id);
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }

  public final void addRecord(byte[] rec, int offset, int numBytes) throws RecordStoreFailure
  {
    try
    {
      this.store.addRecord(rec, offset, numBytes);
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }

  /**
   * Replaces record i with numBytes bytes of dst starting at offset.
   */
  public final void setRecord(int i, byte[] dst, int offset, int numBytes) throws RecordStoreFailure
  {
    try
    {
      this.store.setRecord(i, dst, offset, numBytes);
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }

  /**
   * The id that the next addRecord will receive.
   */
  public final int getNextRecordId() throws RecordStoreFailure
  {
    try
    {
      return this.store.getNextRecordID();
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }

  public final void deleteRecord(int i) throws RecordStoreFailure
  {
    try
    {
      this.store.deleteRecord(i);
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }

  public final void closeStore() throws RecordStoreFailure
  {
    try
    {
      this.store.closeRecordStore();
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }

  /**
   * Size of the store in bytes, as RecordStore reports it.
   */
  public final int getSize() throws RecordStoreFailure
  {
    try
    {
      return this.store.getSize();
    }
    catch (RecordStoreException rse)
    {
      throw new RecordStoreFailure(rse);
    }
  }
}
