/*
 * Writes four books to the emulated card, namely the UTF-8 book with headings, a GBK book, a
 * UTF-16LE book with a byte-order mark and a 7,080,000-byte UTF-8 book, then starts the phone once
 * and lets the first-run scan list them. Each test opens its book from the scan list with open(),
 * drives the reader with key presses through Phone, and checks what it shows. page() reads the
 * lines shown from FileTextPager's fields (pages, pageIndex, linesPerPage, pageBytes) and decodes
 * them the same way. Tests run in name order and share one running MIDlet, so each one first waits
 * out any toast and returns to the shelf before opening its own book.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The reader (screen 2) on books the test writes to the card: opened from the scan list as a user
 * does, then driven with keys. Each test leaves the reader on some book; the next opens its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReaderTest {
    /** UTF-8, a `第N章` heading at byte 0 and eleven more further on (one indented), and a 第5段 line. */
    private static final String CHAPTERS = "章节书";
    /** GBK, no headings. */
    private static final String PLAIN = "无章书";
    /** UTF-16LE with its byte-order mark. */
    private static final String WIDE = "宽字书";
    /** Big enough that the chapter split is still running when the cancel key comes. */
    private static final String BIG = "大书";
    /**
     * Chinese numerals one to twelve, used both to write the chapter headings and to check the
     * names the chapter split finds.
     */
    private static final String[] NUMS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    /**
     * The UTF-8 bytes of CHAPTERS. They are kept so t2 can compare every shown line with the
     * file's own bytes.
     */
    private static byte[] chapters;

    @BeforeClass
    public static void startAndScan() throws Exception {
        // Builds 12 chapters, each a heading line followed by 10 paragraphs, so n runs from 1 to
        // 120 across the whole book.
        StringBuilder t = new StringBuilder();
        int n = 0;
        for (int c = 0; c < 12; c++) {
            // Chapter index 2 gets two ideographic spaces before 第; that is the indented heading,
            // and t6 expects the split to find it too.
            t.append(c == 2 ? "　　第" : "第").append(NUMS[c]).append("章 风起").append(c + 1).append("\r\n");
            for (int p = 0; p < 10; p++) {
                n++;
                t.append("　　清晨的雾还没有散去，小镇的石板路上已经有了行人，段落").append(n).append("。\r\n");
            }
            // After the fifth chapter a 第5段 line is added; t6 counts exactly 12 chapters, so it
            // must not be taken for a heading.
            if (c == 4) {
                t.append("　　第5段完。\r\n"); // 第…段 is no heading
            }
        }
        // The book ends with 全书完 and no line break; t2 and t4 check that the last page ends with
        // it.
        t.append("全书完");
        chapters = t.toString().getBytes("UTF-8");
        StringBuilder g = new StringBuilder();
        for (int i = 1; i <= 300; i++) {
            g.append("　　这是一本没有标题的书，这是它的第").append(i).append("行文字，用来翻页。\r\n");
        }
        // Starting the text with U+FEFF makes the UTF-16LE bytes begin with FF FE, so every
        // character starts on an even byte offset.
        StringBuilder w = new StringBuilder("\uFEFF");
        for (int i = 1; i <= 400; i++) {
            w.append("宽字节的书页，第").append(i).append("行，每个字两个字节。\r\n");
        }
        // Phone.start() sets Phone.card, and write() needs it, so the phone must start before any
        // book is written.
        Phone.start();
        write(CHAPTERS, chapters);
        write(PLAIN, g.toString().getBytes("GBK"));
        write(WIDE, w.toString().getBytes("UTF-16LE"));
        // Each line has 19 ideographs of 3 bytes each plus CR LF, which is 59 bytes; 120000 copies
        // give 7,080,000 bytes, enough that t6 can cancel the split partway through.
        byte[] line = "　　长长的路上走着一个旅人，没有标题。\r\n".getBytes("UTF-8");
        byte[] big = new byte[line.length * 120000];
        for (int i = 0; i < 120000; i++) {
            System.arraycopy(line, 0, big, i * line.length, line.length);
        }
        write(BIG, big);
        // First run: the welcome menu's 查找本地图书 scans the card into the scan list.
        Phone.press(Phone.FIRE);
        // Done when the scan list holds all four books and the search screen's progress panel is
        // hidden; waits at most 20 s.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return scanList().getItemCount() == 4 && !((ProgressBar) Phone.field(BookSearchScreen.getInstance(), "progressPanel")).isVisible();
            }
        }, 20000);
    }

    @Test
    public void t1_pagesWithArrowsNumberKeysAndLines_toastsAtTheStart_andReopensWhereItWasLeft() throws Exception {
        Book b = open(CHAPTERS);
        List<Line> p0 = page();
        // The first page starts at byte 0 with the first heading.
        assertEquals(0, p0.get(0).start);
        assertTrue(p0.get(0).text.startsWith("第一章 风起1"));
        press(Phone.RIGHT);
        List<Line> p1 = page();
        // keep one line (default): the last line of a page opens the next
        assertEquals(last(p0).start, p1.get(0).start);
        // The book's offset follows the top line of the page shown.
        assertEquals(p1.get(0).start, b.offset);
        // DOWN scrolls by one line: the new top is the second line of p1.
        press(Phone.DOWN);
        assertEquals(p1.get(1).start, page().get(0).start);
        press(Phone.UP);
        assertEquals(p1.get(0).start, page().get(0).start);
        // key style 1,4 (default): '4' next page, '1' previous, '6' nothing
        press('4');
        assertEquals(last(p1).start, page().get(0).start);
        press('1');
        assertEquals(p1.get(0).start, page().get(0).start);
        press('6');
        assertEquals(p1.get(0).start, page().get(0).start);
        // p1 was the second page, so one LEFT brings the top back to byte 0.
        press(Phone.LEFT);
        assertEquals(0, page().get(0).start);
        // A LEFT at byte 0 cannot go back further; it shows the first-page toast instead.
        press(Phone.LEFT);
        assertEquals("已至本书首页", toast());
        waitToastGone();
        // Two pages and one line on, so the position left behind is not the start of a page.
        press(Phone.RIGHT, Phone.RIGHT, Phone.DOWN);
        long at = page().get(0).start;
        String line = page().get(0).text.trim();
        // RSK leaves for the shelf, which is screen 0. The book stays current and selected, its
        // subtitle is the top line, and bookmark 0 is the recent one holding that line's offset.
        press(Phone.RSK);
        assertEquals(0, ItemScheduler.getInstance().currentScreen);
        assertSame(b, DownloadMonitor.currentBook);
        assertTrue(AppScreens.getInstance().shelfPanel.bookSelected);
        assertEquals(line, b.subtitle.trim());
        Bookmark last = BookStore.loadBookmarks(b)[0];
        assertTrue(last.isRecent());
        assertEquals(at, last.getPosition());
        // FIRE on the shelf header reopens the book where it was left
        press(Phone.FIRE);
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertEquals(at, page().get(0).start);
    }

    @Test
    public void t2_pageBoundariesInsideUtf8Characters_keepEveryCharacterWholeUpToTheLastPage() throws Exception {
        open(CHAPTERS);
        menu(3, 1); // 全文跳转 ▸ 首页
        long covered = 0;
        // Turns at most 100 pages, until the last-page toast appears. covered is the byte just
        // past the last line shown, so a gap between pages would make a page start beyond it.
        for (int i = 0; i < 100 && toast() == null; i++) {
            List<Line> p = page();
            assertTrue("no gap before " + p.get(0).start, p.get(0).start <= covered);
            for (Line l : p) {
                // The pager's decoding of a line must equal Java's UTF-8 decoding of the same
                // bytes in the file.
                assertEquals(text(chapters, l, "UTF-8"), l.text);
                // A U+FFFD would mean the line began or ended inside a multi-byte character.
                assertFalse(l.text, l.text.indexOf('\uFFFD') >= 0);
            }
            covered = last(p).start + last(p).length;
            press(Phone.RIGHT);
        }
        assertEquals("已至本书尾页", toast());
        // The last page ends exactly at the file's end, so every byte was shown once the loop ran
        // out.
        assertEquals(chapters.length, covered);
        assertTrue(last(page()).text.endsWith("全书完"));
        assertEquals("100.0%", ReaderScreen.getInstance().getTipText());
        waitToastGone();
    }

    @Test
    public void t3_fireTogglesFullScreen_fontSizeReflows_coloursPreviewSaveAndRestore() throws Exception {
        open(CHAPTERS);
        menu(3, 1); // 全文跳转 ▸ 首页
        ReaderScreen r = ReaderScreen.getInstance();
        // Only the toggle matters here: FIRE flips AppConfig.notify and the title bar, and the
        // lines per page change.
        boolean full = AppConfig.notify;
        int lines = (Integer) Phone.field(engine(), "linesPerPage");
        press(Phone.FIRE);
        assertEquals(!full, AppConfig.notify);
        assertEquals(full, r.titleBar.isVisible());
        assertTrue(lines != (Integer) Phone.field(engine(), "linesPerPage"));
        press(Phone.FIRE);
        assertEquals(full, AppConfig.notify);
        press(Phone.RIGHT);
        long top = page().get(0).start;
        int font = AppConfig.cacheSize;
        int spacing = AppConfig.pageLimit;
        menu(5, 1); // 背景文字 ▸ 文字大小
        // Font index below 2 goes RIGHT, giving font + 1; otherwise LEFT gives font - 1 (1 becomes
        // 2, 2 becomes 1). DOWN moves to the second row, RIGHT raises it by one, and LSK saves.
        press(font < 2 ? Phone.RIGHT : Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.LSK);
        assertEquals(font < 2 ? font + 1 : font - 1, AppConfig.cacheSize);
        assertEquals(spacing + 1, AppConfig.pageLimit);
        // After the relayout the top line stays the one that was shown before the change.
        assertEquals(top, page().get(0).start);
        assertTrue(lines != (Integer) Phone.field(engine(), "linesPerPage"));
        FileTextPager engine = engine();
        int text = engine.getFontIndex();
        int back = engine.getBackgroundIndex();
        String code = AppConfig.hexKey;
        menu(5, 0); // 背景文字 ▸ 背景配色
        // RIGHT in the colour editor previews only the background: the text colour index stays and
        // the pager is marked highlighted.
        press(Phone.RIGHT);
        assertEquals(text, engine.getFontIndex());
        assertTrue((Boolean) Phone.field(engine, "highlighted"));
        // RSK cancels the preview: the saved code and the text colour stay, and the highlight
        // clears.
        press(Phone.RSK);
        assertEquals(code, AppConfig.hexKey);
        assertEquals(text, engine.getFontIndex());
        assertFalse((Boolean) Phone.field(engine, "highlighted"));
        menu(5, 0);
        // Changes both rows and saves with LSK, so both indexes and AppConfig.hexKey change.
        press(Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.LSK);
        assertTrue(text != engine.getFontIndex());
        assertTrue(back != engine.getBackgroundIndex());
        assertTrue(!code.equals(AppConfig.hexKey));
        // the saved pair is what the next opening of a book paints with
        open(PLAIN);
        // engine is still the pager from the earlier opening; the new book's pager must start with
        // the same text colour.
        assertEquals(engine.getFontIndex(), engine().getFontIndex());
    }

    @Test
    public void t4_percentEditorJumps_refusesAWrongValue_firstAndLastPage() throws Exception {
        Book b = open(CHAPTERS);
        ReaderScreen r = ReaderScreen.getInstance();
        // '2' opens the percent editor, 4 and 2 are typed, and LSK jumps. The page starts on a
        // line boundary near 42%, so the test allows 41 to 43.5.
        press('2', '4', '2', Phone.LSK);
        float at = 100f * page().get(0).start / b.size;
        assertTrue(at + "", at > 41 && at < 43.5);
        // a font change after the jump lays the page out again from the top line shown
        long top = page().get(0).start;
        menu(5, 1); // 背景文字 ▸ 文字大小
        press(AppConfig.cacheSize < 2 ? Phone.RIGHT : Phone.LEFT, Phone.LSK);
        // The relayout keeps the top line reached by the jump.
        assertEquals(top, page().get(0).start);
        // a tap on the editor opens the 百分比 form: 100 is refused, 12.5 is taken
        press('2');
        PercentPanel panel = (PercentPanel) Phone.field(r, "percentPanel");
        // A pointer press 5 pixels inside the editor's bounds opens the 百分比 form.
        ItemScheduler.getInstance().pointerPressed(panel.getX() + 5, panel.getY() + 5);
        Phone.idle();
        Form form = (Form) Phone.shown();
        assertEquals("百分比", form.getTitle());
        ((TextField) form.get(0)).setString("100");
        // Calls the OK command straight on the reader, the same way its soft key would. 100 is
        // refused with an alert.
        r.commandAction((Command) Phone.field(r, "percentOkCommand"), form);
        Phone.idle();
        assertEquals("输入内容错误", ((Alert) Phone.shown()).getString());
        ((TextField) form.get(0)).setString("12.5");
        r.commandAction((Command) Phone.field(r, "percentOkCommand"), form);
        // After 12.5 is accepted the canvas comes back; LSK then makes the jump.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Phone.shown() == ItemScheduler.getInstance();
            }
        }, 5000);
        press(Phone.LSK);
        at = 100f * page().get(0).start / b.size;
        // 12.5% with a margin for moving to a line start: 11.5 to 13.
        assertTrue(at + "", at > 11.5 && at < 13);
        menu(3, 2); // 全文跳转 ▸ 尾页
        assertTrue(last(page()).text.endsWith("全书完"));
        press(Phone.RIGHT);
        assertEquals("已至本书尾页", toast());
        waitToastGone();
        menu(3, 1); // 全文跳转 ▸ 首页
        assertEquals(0, page().get(0).start);
    }

    @Test
    public void t5_bookmarksAddRenameListJumpAndLimit() throws Exception {
        Book b = open(CHAPTERS);
        press(Phone.RIGHT);
        long at = page().get(0).start;
        // '5' bookmarks the top line. Bookmark 0 is the recent-reading mark (see t1), so the new
        // one is at index 1, named after the top line.
        press('5');
        assertEquals("书签添加成功", toast());
        waitToastGone();
        Bookmark[] marks = BookStore.loadBookmarks(b);
        assertEquals(2, marks.length);
        assertEquals(at, marks[1].getPosition());
        assertEquals(page().get(0).text.trim(), marks[1].getName().trim());
        // the same name again asks for another one
        press('5');
        assertEquals("此书签名已存在，需重新命名才能添加，是否继续?", text(ReaderScreen.getInstance().popup));
        // LSK answers yes and opens the rename form; its OK command is then called directly.
        press(Phone.LSK);
        Form form = (Form) Phone.shown();
        assertEquals("更改书签", form.getTitle());
        ((TextField) form.get(0)).setString("我的书签");
        ReaderScreen.getInstance().commandAction((Command) Phone.field(ReaderScreen.getInstance(), "okCommand"), form);
        Phone.idle();
        assertEquals("书签添加成功", toast());
        waitToastGone();
        assertEquals("我的书签", BookStore.loadBookmarks(b)[2].getName());
        // Moving back a page first means that only the list jump can bring the top back to at.
        press(Phone.LEFT);
        menu(1); // 查看书签
        OptionPickerItem list = (OptionPickerItem) Phone.field(ReaderScreen.getInstance(), "chapterListPanel");
        assertEquals("书签目录", Phone.field(list, "label"));
        // The list holds the recent mark and the two added marks; DOWN twice selects 我的书签, which
        // is at the same offset as at.
        assertEquals(3, list.size());
        press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(at, page().get(0).start);
        // a book at the store's limit
        b.setFontSize(50);
        press(Phone.RIGHT, '5');
        // setFontSize(50) is enough for '5' to show the limit popup. RSK dismisses it, and nothing
        // is added.
        assertEquals("已达到书签上限50个", text(ReaderScreen.getInstance().popup));
        press(Phone.RSK);
        assertEquals(3, BookStore.loadBookmarks(b).length);
    }

    @Test
    public void t6_smartSplitFindsHeadingsFromByteZero_listJumpsAndMoves_noneInAPlainBook_cancel() throws Exception {
        Book b = open(CHAPTERS);
        ReaderScreen r = ReaderScreen.getInstance();
        menu(2); // 章节目录
        assertEquals("本书暂时没有章节目录，是否进行智能断章?", text(r.popup));
        // LSK accepts the offer to run the split.
        press(Phone.LSK);
        // A one-element array lets the anonymous Callable hand back the list panel once it
        // appears.
        final OptionPickerItem[] list = new OptionPickerItem[1];
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (list[0] = (OptionPickerItem) Phone.field(ReaderScreen.getInstance(), "chapterListPanel")) != null;
            }
        }, 10000);
        Phone.idle();
        assertEquals("章节目录", Phone.field(list[0], "label"));
        Bookmark[] found = BookStore.loadChapters(b);
        // Exactly 12: the indented heading counts and the 第5段 line does not.
        assertEquals(12, found.length);
        for (int c = 0; c < 12; c++) {
            assertEquals("第" + NUMS[c] + "章 风起" + (c + 1), found[c].getName());
        }
        // The first heading sits at byte 0, so the split looks from the very start of the file.
        assertEquals(0, found[0].getPosition());
        // DOWN twice selects the third chapter, and FIRE jumps to its offset.
        press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(found[2].getPosition(), page().get(0).start);
        menu(3, 4); // 全文跳转 ▸ 下一章节
        assertEquals(found[3].getPosition(), page().get(0).start);
        menu(3, 3); // 上一章节
        assertEquals(found[2].getPosition(), page().get(0).start);
        // From the first page there is no previous chapter, so a toast appears instead.
        menu(3, 1); // 首页
        menu(3, 3);
        assertEquals("已至本书第一章", toast());
        waitToastGone();
        // With chapters already saved, the menu item opens the list straight away, without the
        // split popup.
        menu(2);
        assertNull(r.popup);
        assertEquals(12, ((OptionPickerItem) Phone.field(r, "chapterListPanel")).size());
        press(Phone.RSK);

        open(PLAIN);
        menu(2);
        // The split runs over the GBK book and finds nothing, then says so in a popup that LSK
        // closes.
        press(Phone.LSK);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ReaderScreen.getInstance().popup != null;
            }
        }, 10000);
        assertEquals("未找到章节信息", text(r.popup));
        press(Phone.LSK);

        Book big = open(BIG);
        menu(2);
        // pressOnly is used because the split's progress bar keeps redrawing, so the canvas never
        // comes to rest for idle().
        Phone.pressOnly(Phone.LSK);
        final ProgressBar bar = (ProgressBar) Phone.field(r, "loadingBar");
        // Waits until the split is visibly under way (bar shown and some progress made), so RSK
        // cancels it midway.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return bar.isVisible() && ((Integer) Phone.field(ReaderScreen.getInstance(), "loadProgress")) > 0;
            }
        }, 10000);
        assertEquals("正在进行智能断章", bar.getLabel());
        // RSK during the split cancels it; the splitter field is cleared when it stops.
        Phone.pressOnly(Phone.RSK);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Phone.field(ReaderScreen.getInstance(), "splitter") == null;
            }
        }, 10000);
        Phone.idle();
        assertFalse(bar.isVisible());
        // Progress stopped short of the file size, so nothing is saved and no list is opened.
        assertTrue(((Integer) Phone.field(r, "loadProgress")) < big.size);
        assertNull(r.popup);
        assertEquals(0, BookStore.loadChapters(big).length);
        assertNull(Phone.field(r, "chapterListPanel"));
    }

    @Test
    public void t7_readingSettingsKeyStyleAndKeepLineTakeEffect_andAreLoadedAgainAtStart() throws Exception {
        open(CHAPTERS);
        menu(6); // 阅读设置
        Form form = (Form) Phone.shown();
        assertEquals("阅读设置", form.getTitle());
        ChoiceGroup style = (ChoiceGroup) form.get(0);
        assertEquals("1,4翻页", style.getString(style.getSelectedIndex()));
        // Selects the 4,6 style. Backlight and keep-one-line are set, and the form's save command
        // is called directly.
        style.setSelectedIndex(1, true);
        assertEquals("4,6翻页", style.getString(1));
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, true); // backlight on
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true); // keep one line off
        ((SettingsForm) form).commandAction((Command) Phone.field(form, "saveCommand"), form);
        Phone.idle();
        assertSame(ItemScheduler.getInstance(), Phone.shown());
        List<Line> p0 = page();
        press('6');
        List<Line> p1 = page();
        // With keep-one-line off, the next page starts right after the last byte of the previous
        // page.
        assertEquals(last(p0).start + last(p0).length, p1.get(0).start);
        // In the 4,6 style '1' does nothing and '4' goes back a page.
        press('1');
        assertEquals(p1.get(0).start, page().get(0).start);
        press('4');
        assertEquals(p0.get(0).start, page().get(0).start);
        // nor where the next 4 KB of a GBK book are read, the first time on a page that ends on
        // the read's last line (the top moved down by the lines a read holds past whole pages)
        open(PLAIN);
        int lines = (Integer) Phone.field(engine(), "linesPerPage");
        // Moves the top down by pages.size() % lines lines. For example, with 30 lines read and 12
        // per page, 30 % 12 = 6 presses, so a later page ends exactly on the last line read.
        for (int i = ((Vector<?>) Phone.field(engine(), "pages")).size() % lines; i > 0; i--) {
            press(Phone.DOWN);
        }
        int endsOnLast = 0;
        for (int i = 0; i < 100 && toast() == null; i++) {
            p0 = page();
            // Counts pages whose last line is the last line held; the check below must hold on at
            // least one of them.
            if ((Integer) Phone.field(engine(), "pageIndex") + lines == ((Vector<?>) Phone.field(engine(), "pages")).size()) {
                endsOnLast++;
            }
            press('6');
            if (toast() == null) {
                // The check is skipped on the turn that shows the last-page toast, since that turn
                // shows no new page.
                assertEquals(last(p0).start + last(p0).length, page().get(0).start);
            }
        }
        assertTrue(endsOnLast > 0);
        waitToastGone();
        // start-up step 0 loads the saved record again
        AppConfig.lastSync = ServerConfig.readMode;
        AppConfig.syncMark = ServerConfig.readMode;
        AppConfig.retries = 0;
        AppConfig.load();
        assertEquals(0, AppConfig.lastSync);
        assertEquals(0, AppConfig.syncMark);
        assertEquals(ServerConfig.readMode, AppConfig.retries);
    }

    @Test
    public void t8_gbkBookPagedBackToItsStartAfterAJump_keepsItsFirstLineAndSaysSo() throws Exception {
        Book b = open(PLAIN);
        // Jumps to 2%. The first line held then starts past byte 0, so paging back has to read
        // earlier parts of the file.
        press('2', '2', Phone.LSK);
        assertTrue(((PageSegment) ((Vector<?>) Phone.field(engine(), "pages")).elementAt(0)).start > 0);
        for (int i = 0; i < 100 && toast() == null; i++) {
            press(Phone.LEFT);
        }
        assertEquals("已至本书首页", toast());
        assertEquals(0, page().get(0).start);
        // String.trim does not remove U+3000, so ideographic spaces are turned into ASCII spaces
        // before trimming.
        assertTrue(page().get(0).text, page().get(0).text.replace('　', ' ').trim().startsWith("这是一本没有标题的书"));
        waitToastGone();
    }

    @Test
    public void t9_utf16JumpToAnOddOffset_keepsEveryCharacterWhole() throws Exception {
        Book b = open(WIDE);
        byte[] bytes = Files.readAllBytes(new File(Phone.card, "c/" + WIDE + ".txt").toPath());
        // the jump reads from 1024 bytes before the target (FileTextPager.seekToPercent); pick a
        // percentage whose read starts at an odd byte, inside a character
        int p = 300;
        // p is in tenths of a percent; it steps up from 300 until the read start, size × p / 1000
        // − 1024 truncated to a long, is odd.
        while ((long) ((float) b.size * (p / 1000.0F) - 1024) % 2 == 0) {
            p++;
        }
        // For example, p = 301 is typed as 2, 3, 0, 1 and LSK, and the page is expected within 1%
        // of 30.1%.
        press('2', (char) ('0' + p / 100), (char) ('0' + p / 10 % 10), (char) ('0' + p % 10), Phone.LSK);
        assertEquals(p / 10.0F, 100F * page().get(0).start / b.size, 1F);
        for (Line l : page()) {
            // In UTF-16LE with the mark at byte 0, each character starts on an even offset, so
            // each line must start on one too.
            assertEquals(0, l.start % 2);
            assertEquals(text(bytes, l, "UTF-16LE"), l.text);
        }
    }

    // ---- helpers

    private static final class Line {
        /**
         * Byte offset of the line in the file.
         */
        long start;
        /**
         * Length of the line in bytes, including any line break.
         */
        int length;
        String text;
    }

    private static void write(String title, byte[] data) throws Exception {
        // Writes the book as c/<title>.txt on the card, where the scan looks.
        Files.write(new File(Phone.card, "c/" + title + ".txt").toPath(), data);
    }

    private static ListMenu scanList() throws Exception {
        return (ListMenu) Phone.field(BookSearchScreen.getInstance(), "bookList");
    }

    /** Back to the shelf if reading, then 打开本地 ▸ 上次扫描, select the book and FIRE. */
    private static Book open(String title) throws Exception {
        // A toast takes every key, so it has to go before RSK can leave the reader.
        if (ItemScheduler.getInstance().currentScreen == 2) {
            waitToastGone();
            press(Phone.RSK);
        }
        // Screen 1 holds the last scan's list.
        ItemScheduler.getInstance().switchScreen(1);
        ListMenu list = scanList();
        // Moves the selection down until the title matches, at most once per item.
        for (int i = 0; i < list.getItemCount() && !title.equals(((Book) list.getSelectedItem()).title); i++) {
            press(Phone.DOWN);
        }
        Book b = (Book) list.getSelectedItem();
        assertEquals(title, b.title);
        press(Phone.FIRE);
        // FIRE opens the reader, which is screen 2.
        assertEquals(2, ItemScheduler.getInstance().currentScreen);
        assertSame(b, Phone.field(ReaderScreen.getInstance(), "currentBook"));
        return b;
    }

    /** Opens the reader menu and picks item {@code path[0]}, then item {@code path[1]} of its submenu. */
    private static void menu(int... path) throws Exception {
        // For example, menu(3, 1) presses LSK, DOWN three times, RIGHT, DOWN once, then FIRE.
        press(Phone.LSK);
        for (int i = 0; i < path.length; i++) {
            for (int d = 0; d < path[i]; d++) {
                press(Phone.DOWN);
            }
            press(i < path.length - 1 ? Phone.RIGHT : Phone.FIRE);
        }
    }

    private static void press(int... keys) throws Exception {
        Phone.press(keys);
    }

    private static FileTextPager engine() throws Exception {
        return (FileTextPager) Phone.field(ReaderScreen.getInstance(), "pageEngine");
    }

    /** The lines the reader shows, as FileTextPager.paint cuts and decodes them. */
    private static List<Line> page() throws Exception {
        FileTextPager e = engine();
        Vector<?> pages = (Vector<?>) Phone.field(e, "pages");
        // pageIndex is the first line shown, and linesPerPage the number of lines a page shows.
        int first = (Integer) Phone.field(e, "pageIndex");
        int count = (Integer) Phone.field(e, "linesPerPage");
        // pageBytes holds the file from the start of pages[0] on, so a line's bytes begin at
        // s.start - base.
        byte[] bytes = (byte[]) Phone.field(e, "pageBytes");
        int encoding = ((Book) Phone.field(ReaderScreen.getInstance(), "currentBook")).encoding;
        long base = ((PageSegment) pages.elementAt(0)).start;
        List<Line> lines = new ArrayList<Line>();
        // Stops at the end of the lines held, so the last page can be shorter than linesPerPage.
        for (int i = first; i < pages.size() && i < first + count; i++) {
            PageSegment s = (PageSegment) pages.elementAt(i);
            byte[] slice = new byte[s.length];
            System.arraycopy(bytes, (int) (s.start - base), slice, 0, s.length);
            Line l = new Line();
            l.start = s.start;
            l.length = s.length;
            l.text = TextDecoder.decode(slice, encoding);
            lines.add(l);
        }
        return lines;
    }

    private static Line last(List<Line> page) {
        return page.get(page.size() - 1);
    }

    /** The file's own bytes of a line, decoded with line breaks shown as spaces. */
    private static String text(byte[] file, Line l, String charset) throws Exception {
        // Each CR and each LF becomes a space, so a line with CR LF ends in two spaces.
        return new String(file, (int) l.start, l.length, charset).replace('\r', ' ').replace('\n', ' ');
    }

    /** The text of the reader's visible toast, or null. */
    private static String toast() throws Exception {
        // The field may be null or hidden; either way the result is null.
        LoadingHint t = (LoadingHint) Phone.field(ReaderScreen.getInstance(), "toast");
        return t != null && t.isVisible() ? text(t) : null;
    }

    private static String text(Object widget) throws Exception {
        // Fails at once when the popup or toast is absent, instead of failing later in the
        // reflection call.
        assertNotNull(widget);
        StringBuilder sb = new StringBuilder();
        // The widget's wrapped lines are joined with no separator, giving back the one-line
        // message.
        for (String s : (String[]) Phone.field(widget, "lines")) {
            sb.append(s);
        }
        return sb.toString();
    }

    /** A toast takes every key while it shows; it goes after a few frames. */
    private static void waitToastGone() throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return toast() == null;
            }
        }, 10000);
        // idle() lets the canvas settle after the toast disappears, before the next key.
        Phone.idle();
    }

    @Test
    public void tA_linesAreLaidOutToFitBetweenTheMargins() throws Exception {
        open(CHAPTERS);
        FileTextPager e = engine();
        Font font = (Font) Phone.field(e, "textFont");
        int margin = (Integer) Phone.field(e, "margin");
        for (Line l : page()) {
            String t = l.text.replace("\r", "").replace("\n", "");
            // With line breaks removed, margin plus text width must fit within viewWidth.
            assertTrue(t, margin + font.stringWidth(t) <= (Integer) Phone.field(e, "viewWidth"));
        }
    }

    @Test
    public void tB_aBookThatStartsWithABlankLine_showsOneBlankLineAboveItsText() throws Exception {
        // A new book whose first line is empty; a fresh scan is needed before it can be opened.
        write("空行书", "\r\n第一行，这本书的第一行之前有一个空行。\r\n第二行。\r\n".getBytes("UTF-8"));
        waitToastGone();
        press(Phone.RSK, Phone.LSK, '2', '1'); // back to the shelf, 打开本地 ▸ 扫描全部
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The search screen's header reads 菜单 once the scan has finished.
                return "菜单".equals(BookSearchScreen.getInstance().getHeaderText());
            }
        }, 20000);
        Phone.idle();
        open("空行书");
        List<Line> p = page();
        // The first line is only the 2-byte CR LF, and the text follows on the second line.
        assertEquals(2, p.get(0).length);
        assertTrue(p.get(1).text, p.get(1).text.startsWith("第一行"));
    }
}
