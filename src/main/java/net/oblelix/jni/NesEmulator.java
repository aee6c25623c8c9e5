/*
 * Declares native entry points for an NES core; createContext takes only gain, so the ROM is
 * supplied afterward through loadRom on that context, which returns a boolean.
 */
package net.oblelix.jni;

import android.graphics.Bitmap;

public class NesEmulator {

    public native static long createContext( int gain ) ;

    public native static void releaseContext( long context ) ;

    public native static boolean loadRom( long context, byte[] rom, String gameCode ) ;

    public native static void tick( long context, int cartridgeType, Bitmap bitmap ) ;

    /**
     * skip here takes a count, not an input value and Bitmap as in the other cores.
     */
    public native static void skip( long context, int count ) ;

    public native static byte[] saveState( long context ) ;

    public native static boolean loadState( long context, byte[] state ) ;

    public native static void updateGain( long context, int gain ) ;

    public native static void reset( long context ) ;

    /**
     * getVRAM takes a Bitmap like tick but no input value.
     */
    public native static void getVRAM( long context, Bitmap bitmap ) ;

    public native static long getScore( long context ) ;

    public native static boolean isGameOver( long context ) ;
}
