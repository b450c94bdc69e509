/*
 * Wraps one MIDP record store: openStore must run first, since closeStore, addRecord and
 * readRecords all use the store it sets. Each string is stored as one record in the platform
 * default encoding and read back in id order into a Vector. deleteStore is static and removes a
 * store by name without needing an open instance.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordManager
{

    private RecordStore recordStore;

    public RecordManager()
    {
    }

    public final void openStore(String name)
    {
        try
        {
            // The true argument creates the store if it does not exist; any failure is swallowed,
            // leaving recordStore unchanged.
            recordStore = RecordStore.openRecordStore(name, true);
            System.out.println(name);
        }
        catch(Exception exception) { }
    }

    public final void closeStore()
    {
        try
        {
            recordStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void addRecord(String record)
    {
        byte bytes[] = record.getBytes();
        try
        {
            recordStore.addRecord(bytes, 0, bytes.length);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void deleteStore(String name)
    {
        System.out.println("deleted file" + name);
        // Deletion is tried only when the device lists at least one store, as listRecordStores
        // returns null when there are none.
        if(RecordStore.listRecordStores() != null)
            try
            {
                RecordStore.deleteRecordStore(name);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }

    public final Vector readRecords()
    {
        Vector records = new Vector();
        try
        {
            // Starts with a small buffer that is reused across records and replaced only by a
            // larger one.
            byte buffer[] = new byte[5];
            // Reads ids 1 through getNumRecords; the first exception ends the loop, and the Vector
            // returned holds the records read so far.
            for(int id = 1; id <= recordStore.getNumRecords(); id++)
            {
                // grow the buffer only when a record does not fit
                if(recordStore.getRecordSize(id) > buffer.length)
                    buffer = new byte[recordStore.getRecordSize(id)];
                // getRecord returns the byte count, so a 3-byte record in a 5-byte buffer is
                // decoded from just those 3 bytes.
                int length = recordStore.getRecord(id, buffer, 0);
                records.addElement(new String(buffer, 0, length));
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return records;
    }
}
