/*
 * Stand-in for the phone vendor's NVRAM HAL service, which only the device provides. It keeps
 * each named file's bytes in memory for the life of the process and answers reads the way the
 * service does: the file's bytes as hex text, followed by one terminating character.
 */
package vendor.mediatek.hardware.nvram.V1_0;

import android.os.RemoteException;

import com.android.internal.util.HexDump;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class INvram {
    private static final INvram sService = new INvram();

    private final Map<String, byte[]> mFiles = new HashMap<>();

    public static INvram getService() throws RemoteException {
        return sService;
    }

    /**
     * Returns the first size bytes of the named file as hex text; bytes past what was written
     * read as zero.
     */
    public synchronized String readFileByName(String filename, int size) throws RemoteException {
        byte[] data = mFiles.getOrDefault(filename, new byte[0]);
        return HexDump.toHexString(Arrays.copyOf(data, size)) + "\0";
    }

    /**
     * Stores the first size bytes of data under filename and returns how many were written.
     */
    public synchronized int writeFileByNamevec(String filename, int size, ArrayList<Byte> data)
            throws RemoteException {
        int count = Math.min(size, data.size());
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = data.get(i);
        }
        mFiles.put(filename, bytes);
        return count;
    }
}
