/*
 * Declares native entry points for a Game Gear core; the long handle from createContext is passed
 * to the context-taking methods, ending with releaseContext.
 */
package net.oblelix.jni;

import android.graphics.Bitmap;

public class GameGearEmulator {

    public native static long createContext( String gameCode, byte[] rom, int gain ) ;

    public native static void releaseContext( long context ) ;

    public native static void tick( long context, int input, Bitmap output ) ;

    public native static void skip( long context, int input, Bitmap output ) ;

    public native static byte[] saveState( long context ) ;

    public native static boolean loadState( long context, byte[] data ) ;

    public native static void updateGain( long context, int gain ) ;

    public native static void reset( long context ) ;

    /**
     * The play-log converters take no context, so they can be called without a running core.
     */
    public native static int convertFromPlayLog( int input ) ;

    public native static int convertToPlayLog( int input ) ;
}
