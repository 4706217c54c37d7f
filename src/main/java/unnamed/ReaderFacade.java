/*
 * Gives one shared entry point to a single lazily created Player, a PageReader built the first
 * time a book is opened and kept for later books. Most calls forward to one player method. They do
 * nothing when no player exists, and they log and swallow exceptions, falling back to false, -1 or
 * null. The image, page-count, zoom and scroll calls forward without that guard, so openBook or
 * loadBook must have created the player first.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ReaderFacade {
    private Player player;
    private static ReaderFacade instance;

    private ReaderFacade() {
        this.player = null;
    }

    /**
     * Created on the first call and reused after that.
     */
    public static ReaderFacade getInstance() {
        if (instance == null) {
            instance = new ReaderFacade();
        }
        return instance;
    }

    /**
     * Returns false for a null book or when opening throws. Only priority 1 opens the book in the
     * player, using the background and text-colour settings plus two theme colours. Every other
     * priority returns true and leaves the player alone.
     */
    public final boolean openBook(DownloadItem book, int width, int height) {
        if (book == null) {
            return false;
        }
        
        boolean result = false;
        try {
            switch (book.priority) {
                case 1:
                    if (this.player == null) {
                        this.player = new PageReader();
                    }
                    // getDigitLow of themeIndex picks the entry in themeColorsA, and getDigitHigh
                    // picks the entry in themeColorsB.
                    result = this.player.open(book, AppSettings.backgroundIndex, AppSettings.textColorIndex, AppConfig.themeColorsA[AppSettings.getDigitLow(AppSettings.themeIndex)], AppConfig.themeColorsB[AppSettings.getDigitHigh(AppSettings.themeIndex)], width, height);
                    break;
                default:
                    result = true;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public final void closeFile() {
        try {
            if (this.player != null) {
                this.player.closeFile();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The calls from here down map onto differently named player methods. pause reopens from the
     * offset, clearCache and hide go to the end and start, reset and close step a page, and show
     * and release step a line.
     */
    public final void pause() {
        try {
            if (this.player != null) {
                this.player.reopenFromOffset();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This and the two methods below dereference the player directly, so they throw
     * NullPointerException before any book is opened.
     */
    public final Image getCoverImage() {
        return this.player.getImage();
    }

    public final Image getPageImage(int xOffset) {
        return this.player.drawScrolled(xOffset);
    }

    public final Image getThumbnail(int offset) {
        return this.player.drawSmoothScroll(offset);
    }

    public final void clearCache() {
        try {
            if (this.player != null) {
                this.player.goToEnd();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void hide() {
        try {
            if (this.player != null) {
                this.player.goToStart();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void reset() {
        try {
            if (this.player != null) {
                this.player.nextPage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void close() {
        try {
            if (this.player != null) {
                this.player.prevPage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void show() {
        try {
            if (this.player != null) {
                this.player.nextLine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void release() {
        try {
            if (this.player != null) {
                this.player.prevLine();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the player's isAtTop result, or false when there is no player or on error. hasNext
     * below does the same with isAtBottom.
     */
    public final boolean isReady() {
        try {
            return this.player == null ? false : this.player.isAtTop();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other queries, an error here is not logged.
     */
    public final boolean isLoading() {
        try {
            return this.player == null ? false : this.player.isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    public final void goToPage(int offset) {
        try {
            if (this.player != null) {
                this.player.restorePosition(offset);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final boolean hasNext() {
        try {
            return this.player == null ? false : this.player.isAtBottom();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public final void resize(int width, int height) {
        try {
            if (this.player != null) {
                this.player.reflow(width, height);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void layout(boolean adjust, int width, int height) {
        try {
            if (this.player != null) {
                this.player.commitReflow(adjust, width, height);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns what the player's getTextColor gives. getCurrentPage below returns its getBackColor.
     * Neither one checks for a missing player.
     */
    public final int getPageCount() {
        return this.player.getTextColor();
    }

    public final int getCurrentPage() {
        return this.player.getBackColor();
    }

    public final void move(int width, int height) {
        try {
            if (this.player != null) {
                this.player.redraw(width, height);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void refresh(boolean enabled, int width, int height) {
        try {
            if (this.player != null) {
                this.player.setColors(enabled, width, height);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * -1 marks either no player or a failed read, so callers must check for it before using the
     * result as a position.
     */
    public final long getOffset() {
        try {
            return this.player == null ? -1L : this.player.getOffset();
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1L;
        }
    }

    public final String getPageText() {
        try {
            return this.player == null ? null : this.player.getCurrentText();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public final void setZoom(float newNativeScale) {
        this.player.setProgress(newNativeScale);
    }

    public final float getZoom() {
        return this.player.getProgress();
    }

    /**
     * Only x and y are passed on. The player always gets true as the third argument, and console
     * is not used.
     */
    public final void scrollTo(int x, int y, boolean console) {
        this.player.resize(x, y, true);
    }

    public final String getText() {
        return this.getPageText();
    }

    /**
     * Works like openBook for a priority-1 book, but has no null or priority check. Exceptions
     * reach the caller, and the result of open is discarded.
     */
    public final void loadBook(DownloadItem book, int width, int height) {
        if (this.player == null) {
            this.player = new PageReader();
        }
        this.player.open(book, AppSettings.backgroundIndex, AppSettings.textColorIndex, AppConfig.themeColorsA[AppSettings.getDigitLow(AppSettings.themeIndex)], AppConfig.themeColorsB[AppSettings.getDigitHigh(AppSettings.themeIndex)], width, height);
    }
}
