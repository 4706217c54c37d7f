/*
 * Declares an abstract contract for frame-based media with no implementation: a render method
 * taking a DownloadItem and six ints, image and icon getters, playback controls, volume,
 * positioning and paging, frame count and size, looping, duration, MIME type and state checks.
 * Every member is abstract, so a concrete subclass must supply each one. The parameter names carry
 * no meaning, so each subclass alone gives them their roles.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class Player {
    public abstract boolean render(final DownloadItem p0, final int p1, final int p2, final int p3, final int p4, final int p5, final int p6);
    
    public abstract Image getImage();
    
    public abstract Image getImage(final int p0);
    
    public abstract Image getIcon(final int p0);
    
    public abstract boolean isPlaying();
    
    public abstract void seek(final int p0);
    
    public abstract void play();
    
    public abstract void pause();
    
    public abstract void stop();
    
    public abstract void rewind();
    
    public abstract void close();
    
    public abstract void update();
    
    public abstract float getVolume();
    
    public abstract void setVolume(final float p0);
    
    public abstract void moveTo(final int p0, final int p1, final boolean p2);
    
    public abstract void setOffset(final int p0, final int p1);
    
    public abstract void setPaging(final boolean p0, final int p1, final int p2);
    
    public abstract int getFrameCount();
    
    public abstract int getCurrentFrame();
    
    public abstract void setFrameSize(final int p0, final int p1);
    
    public abstract void setLoop(final boolean p0, final int p1, final int p2);
    
    public abstract long getDuration();
    
    public abstract String getMimeType();
    
    public abstract boolean isLoaded();
    
    public abstract void clear();
    
    public abstract boolean isReady();
    
    public abstract boolean isBusy();
}
