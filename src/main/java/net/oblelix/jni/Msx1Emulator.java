/*
 * Declares native entry points for an MSX1 core created from a game code, ROM, BIOS and gain; the
 * long handle from createContext is passed to each context-taking method until releaseContext.
 */
package net.oblelix.jni;

import android.graphics.Bitmap;

public class Msx1Emulator {

    public native static long createContext( String gameCode, byte[] rom, byte[] bios, int gain ) ;

    public native static void releaseContext( long context ) ;

    /**
     * tick and skip share one signature, with cartridgeType and cartridgeType2 passed on every
     * call, not only at creation.
     */
    public native static void tick( long context, int cartridgeType, int viewpoint, int cartridgeType2, Bitmap output ) ;

    public native static void skip( long context, int cartridgeType, int viewpoint, int cartridgeType2, Bitmap output ) ;

    public native static byte[] saveState( long context ) ;

    public native static boolean loadState( long context, byte[] state ) ;

    public native static void updateGain( long context, int gain ) ;

    public native static void reset( long context ) ;

    /**
     * The play-log converters are static and take no context.
     */
    public native static int convertToPlayLog( int viewpoint ) ;

    public native static int convertFromPlayLog( int playLogViewpoint ) ;

    public native static long getScore( long context ) ;

    /**
     * The position getters and the two keyboard-lock queries below exist only on this binding
     * among these emulator classes.
     */
    public native static int getPositionX( long context ) ;

    public native static int getPositionY( long context ) ;

    public native static boolean isGameOver( long context ) ;

    public native static boolean isKanaLocking( long context ) ;

    public native static boolean isCapsLocking( long context ) ;
}
