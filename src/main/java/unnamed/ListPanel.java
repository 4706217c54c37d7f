package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================================
// List Panel
// 목록 패널
//
// Scrollable list component with selection, highlighting, and icon/title/subtitle rendering.
// 선택, 강조 표시, 아이콘/제목/서브제목 렌더링을 지원하는 스크롤 가능 목록 컴포넌트.
// ============================================================================

public final class ListPanel extends Widget {

    /** Data source for the list / 목록 데이터 소스 */
    public ItemSource model;
    /** List rendering mode; rows are drawn in modes 2 and 3 / 목록 렌더링 모드 (모드 2, 3에서 행을 그림) */
    private int mode;

    /** Currently selected item index / 현재 선택된 항목 인덱스 */
    public int selectedIndex;
    /** Index of the first visible item (scroll offset) / 첫 번째 보이는 항목 인덱스 (스크롤 위치) */
    public int topIndex;
    /** Per-item height in pixels / 항목당 세로 픽셀 */
    public int itemHeight;
    /** First-row height in pixels (same as itemHeight) / 첫 행 높이 (itemHeight와 동일) */
    private int cachedHeight;
    /** Number of visible rows / 화면에 표시되는 행 수 */
    public int visibleRows;
    /** Highlight flag / 하이라이트 플래그 */
    public boolean highlighted;
    /** Horizontal padding offset / 가로 패딩 오프셋 */
    public int padding;
    /** Pixels of the last row that do not fit the panel / 패널에 들어가지 않는 마지막 행의 픽셀 */
    public int scrollRemainder;
    /** Y offset for partial item / 부분 항목 처리를 위한 Y 오프셋 */
    public int scrollOffset3;
    /** Marquee scroll offset for long titles / 긴 제목 마키 스크롤 오프셋 */
    private int textScroll;
    /** Whether the selected title is currently marquee-scrolling / 선택된 제목이 마키 스크롤 중인지 여부 */
    public boolean textOverflows;

    /** Current item text color (RGB) / 현재 항목 텍스트 색상 (RGB) */
    private int textColor;

    // Color palettes indexed by SettingsStore.networkMode
    // SettingsStore.networkMode로 인덱싱되는 컬러 팔레트
    private int[] highlightColors;      // Selection highlight background / 선택 하이라이트 배경
    private int[] borderColors;         // Selection highlight border / 선택 하이라이트 테두리
    private int[] textColors;           // Item text color / 항목 텍스트 색상

    public ListPanel(int x, int width, int height) {
        this.highlighted = false;
        this.padding = 0;
        this.textScroll = 0;
        this.textOverflows = false;
        this.textColor = 0;
        this.highlightColors = new int[] {
            0xFFE17D, 0xF8F4E9, 0x0D1C23
        };
        this.borderColors = new int[] {
            0xE58D03, 0xFFFFFF, 0x091419
        };
        this.textColors = new int[] {           // Item text / 항목 텍스트
            0x0, 0x5B2A09, 0x5B818A
        };
        this.mode = 2;
        this.setWidth(width);
        this.setHeight(height);
        this.topIndex = 0;
    }

    /**
     * Calculates item height: max(16, fontHeight) + 4 (padding),
     * then visibleRows and the scroll remainder; resets selection and scroll.
     * 항목 높이 계산: max(16, 폰트 높이) + 4 (패딩).
     * 이어서 visibleRows와 스크롤 나머지를 계산하고 선택/스크롤을 초기화.
     */
    public final void layout() {
        // Rows are at least 20 px tall; for example, a 14 px font gives max(16,14)+4 = 20 px.
        this.itemHeight = ((AppConfig.fontSmall.getHeight() < 16 ? 16 : AppConfig.fontSmall.getHeight()) + 4);
        this.cachedHeight = this.itemHeight;
        int height = this.getHeight2();
        switch (this.mode) {
            case 0: {
                // Mode 0 counts a possibly partial last row; for example, a height of 90 with 20
                // px rows gives 4+1 = 5 rows, and 10 px of the fifth row hang off the panel.
                this.visibleRows = (height - this.cachedHeight) / this.itemHeight + 1;
                this.scrollRemainder = Math.abs(height - (this.visibleRows - 1) * this.itemHeight - this.cachedHeight);
                this.scrollRemainder = ((this.scrollRemainder == 0) ? this.scrollRemainder : (this.itemHeight - this.scrollRemainder));
                break;
            }
            case 1:
            case 2:
            case 3: {
                this.visibleRows = height / this.itemHeight;
                // For example, a height of 90 with 20 px rows gives 4 full rows and a remainder of
                // 20-10 = 10 px; the remainder is 0 when the rows fit exactly.
                this.scrollRemainder = ((height % this.itemHeight == 0) ? 0 : (this.itemHeight - height % this.itemHeight));
                break;
            }
            default: {
                break;
            }
        }
        this.selectedIndex = 0;
        this.topIndex = 0;
        this.scrollOffset3 = 0;
        this.textScroll = 0;
    }

    /**
     * Returns the effective item count, reduced by 1 in mode 2
     * while SettingsStore.pendingState marks a row (that row is skipped).
     * 유효 항목 수 반환. mode 2에서 SettingsStore.pendingState가 행을 가리키면 1 감소 (해당 행은 건너뜀).
     */
    public final int getItemCount() {
        if (this.model != null) {
            // In mode 2 with pendingState >= 0, one row is hidden, so the count is the model size
            // less one.
            return (SettingsStore.pendingState > -1 && this.mode == 2) ?
                this.model.size() - 1 : this.model.size();
        } else {
            return 0;
        }
    }

    // ================================================================
    // Selection Management
    // 선택 관리
    // ================================================================

    public final void setHeight(int height) {
        super.setHeight(height);
    }

    /**
     * Returns the currently selected item object from the model, or null if there is no model.
     * 모델에서 현재 선택된 항목 객체 반환. 모델이 없으면 null 반환.
     */
    public final Object getSelectedItem() {
        return (this.model == null) ? null : this.model.getItem(this.selectedIndex);
    }

    /**
     * Returns the focus index, adjusted for the skipped row in mode 2.
     * 포커스 인덱스 반환, 모드 2에서 건너뛴 행을 고려해 조정.
     */
    public final int getFocusIndex() {
        // This maps the raw selectedIndex back to a position that ignores the hidden row: a
        // selection below pendingState is unchanged, and one above it is reduced by one and
        // floored at 0.
        return (SettingsStore.pendingState > -1 && this.mode == 2) ?
            ((SettingsStore.pendingState > this.selectedIndex) ?
                this.selectedIndex :
                (this.selectedIndex - 1 > -1 ? this.selectedIndex - 1 : 0)) :
            this.selectedIndex;
    }

    /**
     * Sets the selected index, clamped to valid range,
     * and adjusts topIndex for scroll visibility.
     * 선택 인덱스 설정, 유효 범위로 제한, 스크롤 가시성을 위해 topIndex 조정.
     */
    public final void setSelectedIndex(int index) {
        if (SettingsStore.pendingState > -1 && this.mode == 2) {
            // In mode 2 with a hidden row, the index is clamped to 0..count and then moved past
            // the hidden row, so a visible position of k at or after pendingState becomes raw
            // index k+1.
            index = ((index >= this.getItemCount()) ? this.getItemCount() : ((index < 0) ? 0 : index));
            this.selectedIndex = ((SettingsStore.pendingState > index) ?
                index : ((index + 1 >= this.getItemCount()) ?
                    this.getItemCount() : (index + 1)));
            if (SettingsStore.pendingState == index &&
                SettingsStore.pendingState == this.getItemCount()) {
                this.selectedIndex = ((this.selectedIndex - 1 < 0) ? 0 : (this.selectedIndex - 1));
            }
            this.topIndex = ((this.selectedIndex - this.visibleRows + 1 < 0) ?
                0 : (this.selectedIndex - this.visibleRows + 1));
            // When the hidden row sits inside the window, topIndex moves up one row so that the
            // selection still fits in visibleRows drawn rows.
            if (this.topIndex <= SettingsStore.pendingState &&
                this.selectedIndex > SettingsStore.pendingState) {
                this.topIndex = ((this.topIndex - 1 < 0) ? 0 : (this.topIndex - 1));
            }
        } else {
            this.selectedIndex = ((index >= this.getItemCount()) ?
                (this.getItemCount() - 1) : ((index < 0) ? 0 : index));
            // With an empty model the count is 0 and count-1 is -1, so this floors the selection
            // at 0.
            this.selectedIndex = ((this.selectedIndex < 0) ? 0 : this.selectedIndex);
            this.topIndex = ((this.selectedIndex - this.visibleRows + 1 < 0) ?
                0 : (this.selectedIndex - this.visibleRows + 1));
        }
    }

    // ================================================================
    // Input Handling
    // 입력 처리
    // ================================================================

    /**
     * Handles UP/DOWN navigation with scroll adjustment.
     * Skips the pendingState row in mode 2.
     * Resets text scroll on selection change.
     * UP/DOWN 네비게이션과 스크롤 조정. mode 2에서 pendingState 행 건너뛰기.
     * 선택 변경 시 텍스트 스크롤 초기화.
     */
    public final boolean handleKey(int keyCode) {
        if (MainCanvas.isUpKey(keyCode)) {
            // model must be non-null here; it is not checked, unlike in getItemCount.
            if (this.model.size() > 0) {
                if (SettingsStore.pendingState > -1 && this.mode == 2) {
                    this.selectedIndex--;
                    // Moving up onto the hidden row steps once more to skip it; when the hidden
                    // row is 0 the result is floored back to 0 below.
                    if (SettingsStore.pendingState == this.selectedIndex) {
                        this.selectedIndex--;
                    }
                } else {
                    this.selectedIndex--;
                }
                this.selectedIndex = ((this.selectedIndex < 0) ? 0 : this.selectedIndex);
                if (this.selectedIndex <= this.topIndex) {
                    this.topIndex = this.selectedIndex;
                    this.scrollOffset3 = 0;
                }
                this.textScroll = 0;
            }
            return true;
        } else if (MainCanvas.isDownKey(keyCode)) {
            if (this.model.size() > 0) {
                if (SettingsStore.pendingState > -1 && this.mode == 2) {
                    this.selectedIndex++;
                    if (SettingsStore.pendingState == this.selectedIndex) {
                        this.selectedIndex = ((this.selectedIndex + 1 < this.model.size()) ?
                            (this.selectedIndex + 1) : (this.selectedIndex - 1));
                    }
                } else {
                    this.selectedIndex++;
                }
                this.selectedIndex = ((this.selectedIndex >= this.model.size()) ?
                    (this.model.size() - 1) : this.selectedIndex);
                if (SettingsStore.pendingState > -1 && this.mode == 2) {
                    int bottomIdx = this.selectedIndex;
                    int topLimit = this.topIndex + this.visibleRows;
                    // A hidden row inside the window is not drawn, so one more row fits before
                    // scrolling is needed.
                    if (SettingsStore.pendingState >= this.topIndex &&
                        SettingsStore.pendingState <= this.topIndex + this.visibleRows) {
                        topLimit++;
                    }
                    if (this.scrollOffset3 != 0) {
                        topLimit++;
                    }
                    if (bottomIdx >= topLimit) {
                        // The first scroll past the bottom only shifts by the partial-row
                        // remainder; later scrolls move topIndex by whole rows and also skip a
                        // hidden top row.
                        if (this.scrollRemainder != 0 && this.scrollOffset3 == 0) {
                            this.scrollOffset3 = -this.scrollRemainder;
                        } else {
                            if (this.topIndex == SettingsStore.pendingState) {
                                this.topIndex++;
                            }
                            this.topIndex++;
                        }
                    }
                } else {
                    final int selectedIndex = this.selectedIndex;
                    if (selectedIndex >= this.topIndex + this.visibleRows) {
                        // Stepping just one row past the window applies only the remainder offset;
                        // topIndex advances only when the selection goes further.
                        if (selectedIndex == this.topIndex + this.visibleRows) {
                            if (this.scrollRemainder != 0) {
                                this.scrollOffset3 = -this.scrollRemainder;
                            } else {
                                this.topIndex++;
                            }
                        } else {
                            this.topIndex++;
                        }
                    }
                }
                this.textScroll = 0;
            }
            return true;
        } else {
            return false;
        }
    }

    // ================================================================
    // Rendering
    // 렌더링
    // ================================================================

    /**
     * Paints the visible rows (topIndex..topIndex+visibleRows+2).
     * Each row draws: selection highlight (if selected), icon,
     * title (marquee when selected), and subtitle on the right.
     * 가시 범위의 행 그리기. 각 행: 선택 하이라이트, 아이콘, 제목(선택 시 마키), 부제목.
     */
    public final void paint(Graphics g) {
        this.textColor = this.textColors[SettingsStore.networkMode];
        int x = this.getX();
        int width = this.getWidth();
        g.setFont(AppConfig.fontSmall);
        final int fontHeight = AppConfig.fontSmall.getHeight();
        int y = this.getY() + this.scrollOffset3;
        // Two rows beyond visibleRows are drawn so that rows shifted up by scrollOffset3 still
        // fill the bottom edge.
        final int topIndex = this.topIndex + this.visibleRows + 2;
        String title = null;
        String subtitle = null;
        Book item = null;
        Image icon = null;
        int iconWidth = 0;
        int rightEdge = 0;
        this.textOverflows = false;
        for (int i = this.topIndex; i < topIndex && i < this.model.size(); ++i) {
            item = (Book) this.model.getItem(i);
            switch (this.mode) {
                case 0: {
                    break;
                }
                case 2:
                case 3: {
                    // The hidden row in mode 2 is skipped without advancing y, so the following
                    // rows close the gap.
                    if (i != SettingsStore.pendingState || this.mode != 2) {
                        if (i == this.selectedIndex && this.isSelected()) {
                            g.setColor(this.highlightColors[SettingsStore.networkMode]);
                            g.fillRoundRect(x, y, width, this.itemHeight, 4, 4);
                            g.setColor(this.borderColors[SettingsStore.networkMode]);
                            g.drawRoundRect(x, y, width, this.itemHeight, 4, 4);
                        }
                        if ((icon = item.getIcon()) == null) {
                            iconWidth = 0;
                        } else {
                            iconWidth = 0;
                            g.drawRegion(icon, iconWidth, iconWidth, icon.getWidth(),
                                icon.getHeight(), iconWidth, x + this.padding,
                                y + this.itemHeight / 2, 6);
                            iconWidth = icon.getWidth();
                        }
                        title = item.title;
                        subtitle = item.getSubtitle();
                        if (title == null || title.equals("")) {
                            title = " ";
                        }
                        if (title.endsWith(".txt")) {
                            // A ".txt" extension is not shown in titles.
                            title = title.substring(0, title.length() - ".txt".length());
                        }
                        if (subtitle == null) {
                            subtitle = "";
                            // Without a subtitle, only two paddings are reserved; with one, four
                            // are reserved, plus the subtitle width.
                            rightEdge = width - this.padding * 2 - iconWidth -
                                AppConfig.fontSmall.stringWidth(subtitle);
                        } else {
                            rightEdge = width - this.padding * 4 - iconWidth -
                                AppConfig.fontSmall.stringWidth(subtitle);
                        }
                        g.setColor(this.textColor);
                        if (i == this.selectedIndex && this.isSelected()) {
                            UiUtils.drawMarquee(g, title,
                                x + this.padding + iconWidth + this.padding,
                                y + (this.itemHeight - fontHeight) / 2,
                                rightEdge, this.textScroll, 20);
                        } else {
                            UiUtils.drawFittedText(title, rightEdge, g,
                                x + this.padding + iconWidth + this.padding,
                                y + (this.itemHeight - fontHeight) / 2,
                                20, AppConfig.fontSmall);
                        }
                        if (!subtitle.equals("")) {
                            // Anchor 24 is TOP|RIGHT, so the subtitle is right-aligned to the
                            // padding.
                            g.drawString(subtitle, x + width - this.padding,
                                y + (this.itemHeight - fontHeight) / 2, 24);
                        }
                        y += this.itemHeight;
                        break;
                    }
                    break;
                }
            }
        }
        this.model.size();
    }

    /**
     * Repaints only the selected row with marquee scrolling, and only
     * when its title is wider than the available text width.
     * Uses a clip region to restrict the redrawn area. Always returns false.
     * 선택된 행의 제목이 사용 가능한 폭보다 넓을 때만 마키 스크롤로 다시 그림.
     * 다시 그리는 영역을 클립 영역으로 제한. 항상 false 반환.
     */
    public final boolean paintItem(Graphics g) {
        this.textColor = this.textColors[SettingsStore.networkMode];
        int x = this.getX();
        int width = this.getWidth();
        g.setFont(AppConfig.fontSmall);
        final int fontHeight = AppConfig.fontSmall.getHeight();
        int y = this.getY() + this.scrollOffset3;
        final int topIndex = this.topIndex + this.visibleRows + 2;
        String title = null;
        String subtitle = null;
        Book item = null;
        Image icon = null;
        int iconWidth = 0;
        int subtitleWidth = 0;
        int marqueeWidth = 0;
        this.textOverflows = false;
        for (int i = this.topIndex; i < topIndex && i < this.model.size(); ++i) {
            item = (Book) this.model.getItem(i);
            switch (this.mode) {
                case 0: {
                    break;
                }
                case 2:
                case 3: {
                    if (i != SettingsStore.pendingState || this.mode != 2) {
                        if (i == this.selectedIndex && this.isSelected()) {
                            title = item.title;
                            if (title == null || title.equals("")) {
                                title = " ";
                            }
                            if (title.endsWith(".txt")) {
                                title = title.substring(0, title.length() - ".txt".length());
                            }
                            if ((icon = item.getIcon()) == null) {
                                iconWidth = 0;
                            } else {
                                iconWidth = icon.getWidth();
                            }
                            subtitle = item.getSubtitle();
                            if (subtitle == null) {
                                subtitle = "";
                                subtitleWidth = AppConfig.fontSmall.stringWidth(subtitle);
                            } else {
                                subtitleWidth = AppConfig.fontSmall.stringWidth(subtitle);
                            }
                            if (this.mode == 2) {
                                marqueeWidth = width - this.padding * 4 - iconWidth -
                                    AppConfig.fontSmall.stringWidth(subtitle);
                            } else {
                                marqueeWidth = width - this.padding * 2 - iconWidth - 8;
                            }
                            // The redraw happens only when the title is wider than the space;
                            // otherwise textOverflows stays false and nothing is painted.
                            if (AppConfig.fontSmall.stringWidth(title) > marqueeWidth) {
                                int clipX = g.getClipX();
                                int clipY = g.getClipY();
                                int clipWidth = g.getClipWidth();
                                int clipHeight = g.getClipHeight();
                                // The original clip is saved and restored, so the row repaint
                                // cannot draw over neighbouring rows or leave a narrowed clip for
                                // later painting.
                                g.setClip(x, y, width, this.itemHeight);
                                g.setColor(AppConfig.colorPaletteP[SettingsStore.networkMode]);
                                // The row is cleared with the panel background before the
                                // highlight so that earlier marquee text does not remain; in mode
                                // 3 the 3 px at the right edge are left untouched.
                                g.fillRect(x, y, ((this.mode == 2) ? width : (width - 3)), this.itemHeight);
                                g.setColor(this.highlightColors[SettingsStore.networkMode]);
                                g.fillRoundRect(x, y, width, this.itemHeight, 4, 4);
                                g.setColor(this.borderColors[SettingsStore.networkMode]);
                                g.drawRoundRect(x, y, width, this.itemHeight, 4, 4);
                                if ((icon = item.getIcon()) == null) {
                                    iconWidth = 0;
                                } else {
                                    iconWidth = 0;
                                    g.drawRegion(icon, iconWidth, iconWidth, icon.getWidth(),
                                        icon.getHeight(), iconWidth, x + this.padding,
                                        y + this.itemHeight / 2, 6);
                                    iconWidth = icon.getWidth();
                                }
                                g.setColor(this.textColor);
                                this.textScroll = UiUtils.drawMarquee(g, title,
                                    x + this.padding + iconWidth + this.padding,
                                    y + (this.itemHeight - fontHeight) / 2,
                                    marqueeWidth, this.textScroll, 20);
                                // drawMarquee returns the next scroll offset; a result of 0 marks
                                // the end of the scroll or the absence of one.
                                this.textOverflows = (this.textScroll != 0);
                                if (!subtitle.equals("") && this.mode == 2) {
                                    g.drawString(subtitle, x + width - this.padding,
                                        y + (this.itemHeight - fontHeight) / 2, 24);
                                }
                                g.setClip(clipX, clipY, clipWidth, clipHeight);
                            } else {
                                this.textOverflows = false;
                            }
                        }
                        y += this.itemHeight;
                        break;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Resets panel after list change: selects the last position,
     * resets topIndex when the list exactly fills the visible rows,
     * otherwise scrolls back one row and applies the partial-row offset near the end.
     * 목록 변경 후 패널 리셋: 마지막 위치를 선택하고, 목록이 가시 행 수와 같으면 topIndex를 0으로,
     * 끝 부근이면 한 행 위로 올리고 부분 행 오프셋을 적용.
     */
    public final void reset() {
        final int itemCount = this.getItemCount();
        // Selecting itemCount lands on the last row through the clamps in setSelectedIndex.
        this.setSelectedIndex(itemCount);
        if (itemCount == this.visibleRows) {
            this.topIndex = 0;
        } else if (this.topIndex >= itemCount - this.visibleRows &&
            this.scrollRemainder > 0 && this.topIndex > 0) {
            this.topIndex = ((this.topIndex - 1 < 0) ? 0 : (this.topIndex - 1));
            this.scrollOffset3 = -this.scrollRemainder;
        }
    }
}
