/*
 * Declares what a playback or frame-based media controller must supply: duration, title and ready,
 * busy and done states; play, pause, stop, seek, rewind, next, previous and speed; cell selection
 * and flags by row and column; and frame images by index. It holds no state or code, so all
 * behavior, including valid positions and indices, comes from subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class PlaybackControl {
   public abstract long getDuration();

   public abstract String getTitle();

   public abstract boolean isReady();

   public abstract void reset();

   public abstract boolean isBusy();

   public abstract boolean isDone();

   public abstract void seek(int position);

   public abstract void stop();

   public abstract void play();

   public abstract void pause();

   public abstract void rewind();

   public abstract void next();

   public abstract void previous();

   public abstract float getSpeed();

   public abstract void setSpeed(float speed);

   public abstract void setCell(int row, int column, boolean selected);

   public abstract void selectCell(int row, int column);

   public abstract void setFlag(boolean enabled, int row, int column);

   public abstract int getCount();

   public abstract int getIndex();

   public abstract void moveTo(int row, int column);

   public abstract void applyFlag(boolean enabled, int row, int column);

   public abstract Image getImage();

   public abstract Image getFrame(int index);

   public abstract Image getFrameAt(int index);

   public abstract boolean isPlaying();

   public abstract boolean handleKey(Book book, int key, int x, int y, int width, int height, int action);
}
