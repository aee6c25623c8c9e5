/*
 * Declares native calls over a context opened from a file name and a work directory; the long
 * handle from createContext is passed to every other method.
 */
package net.oblelix.jni;

public class LPFS {

    public native static long createContext( String fileName, String workDir ) ;

    public native static void releaseContext( long context ) ;

    public native static byte[] readDumpFrame0( long context ) ;

    public native static byte[] readDump( long context, int frame, byte[] frame0 ) ;

    public native static void writeDump( long context, int frame, byte[] state ) ;

    public native static byte[] readTick( long context ) ;

    /**
     * writeTick2 differs from writeTick only by the extra int argument.
     */
    public native static void writeTick2( long context, int frame, int key, int extra ) ;

    public native static void writeTick( long context, int frame, int key ) ;
}
