import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordManager
{

    private RecordStore recordStore;

    public RecordManager()
    {
    }

    public final void openStore(String s)
    {
        try
        {
            recordStore = RecordStore.openRecordStore(s, true);
            System.out.println(s);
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

    public final void addRecord(String s)
    {
        byte abyte0[] = s.getBytes();
        try
        {
            recordStore.addRecord(abyte0, 0, abyte0.length);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static void deleteStore(String s)
    {
        System.out.println((new StringBuffer()).append("deleted file").append(s).toString());
        if(RecordStore.listRecordStores() != null)
            try
            {
                RecordStore.deleteRecordStore(s);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }

    public final Vector readRecords()
    {
        Vector vector = new Vector();
        try
        {
            byte abyte0[] = new byte[5];
            for(int j = 1; j <= recordStore.getNumRecords(); j++)
            {
                // grow the buffer only when a record does not fit
                if(recordStore.getRecordSize(j) > abyte0.length)
                    abyte0 = new byte[recordStore.getRecordSize(j)];
                int k = recordStore.getRecord(j, abyte0, 0);
                String s = new String(abyte0, 0, k);
                vector.addElement(s);
            }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return vector;
    }
}
