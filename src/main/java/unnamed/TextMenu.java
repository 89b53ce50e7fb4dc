package unnamed;

import com.iplay.wsc2008.WSC2008;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextMenu extends TextBase {
    public static int rightKey;
    public static int leftKey;
    private static int topY;
    private static int titleGap;
    private static int scrollMode;
    public static int selectedIndex;
    private static int itemCount;
    private static String title;
    public static boolean showHeader;
    private static int titleLineCount;
    private static int[] itemLineCounts;
    private static int[] itemStarts;
    private static int[] itemIds;
    private static int[] itemTargets;
    private static int menuId;
    public static int languageId;
    public static boolean highlightSelection;
    public static int scrollOffset;
    public static int lastVisible;
    public static int screenWidth;
    public static int screenHeight;
    public static int wrapWidth;
    public static int areaHeight;
    public static int visibleLines;
    public static int lineHeight;
    public static int spaceWidth;
    public static final int[] trickShotNames = {95, 96, 97, 98, 99, 100, 101};
    public static final int[] positionNames = {106, 107, 108, 109, 110, 111, 112};
    public static final int[] trickShotGoals = {268, 269, 270, 271, 272, 273, 274};
    public static final int[] positionGoals = {275, 276, 277, 278, 279, 280, 281};
    public static boolean fontsLoaded = false;
    private static int[] stringWidths;
    public static short stringCount;
    private static int[] rangeTable;
    private static short[] stringLengths;
    private static char[][] strings;
    public static char[][] wrappedLines;
    public static char[][] lines;
    public static int[] lineWidths;
    public static int lineCount;
    public static int[] wrappedWidths;
    private static Image fontImage = null;
    private static Image selectedFontImage = null;
    private static boolean selectedFont = false;
    public static boolean showProgress = false;
    private static short[] charIndex;
    private static int[] glyphX;
    private static int[] glyphY;
    private static short[] glyphWidths;
    private static Game canvas;
    public static int progressStep = 0;
    private static int progressCounter = 1;

    public static final void initialize(Game screen, int width, int height) {
        canvas = screen;

        try {
            if (!fontsLoaded) {
                System.gc();
                fontImage = Image.createImage("/fonts.png");
                System.gc();
                selectedFontImage = Image.createImage("/selectedfont.png");
                System.gc();
                lineHeight = fontImage.getHeight() / 7;
                loadFontTable();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (!fontsLoaded) {
            GameCore.addProgress(6);
            screenWidth = width;
            wrapWidth = screenWidth * 80 / 100;
            screenHeight = height;
            computeVisibleLines();
        }

        fontsLoaded = true;
        GameCore.setScreenSize(screenWidth, screenHeight);
    }

    public static final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static final boolean loadLanguage(int[] ranges) {
        boolean loaded = false;
        String path = null;
        if (WSC2008.multiLanguage) {
            if (Settings.languageId == 313) {
                WSC2008.languageIndex = 0;
                languageId = 313;
                loaded = loadStrings("/EN.utf8", ranges);
            } else if (Settings.languageId == 314) {
                WSC2008.languageIndex = 1;
                languageId = 314;
                loaded = loadStrings("/FR.utf8", ranges);
            } else if (Settings.languageId == 315) {
                WSC2008.languageIndex = 2;
                languageId = 315;
                loaded = loadStrings("/IT.utf8", ranges);
            } else if (Settings.languageId == 316) {
                WSC2008.languageIndex = 3;
                languageId = 316;
                loaded = loadStrings("/DE.utf8", ranges);
            } else if (Settings.languageId == 317) {
                WSC2008.languageIndex = 4;
                languageId = 317;
                loaded = loadStrings("/ES.utf8", ranges);
            } else {
                languageId = 313 + WSC2008.customLanguageIndex;
                path = "/" + WSC2008.languageFiles[WSC2008.customLanguageIndex] + ".utf8";
                loaded = loadStrings(path, ranges);
            }
        } else {
            path = "/" + WSC2008.languageFiles[WSC2008.defaultLanguageIndex] + ".utf8";
            loaded = loadStrings(path, ranges);
        }

        GameCore.saveAndReopenMenu();
        WSC2008.reset();
        return loaded;
    }

    private static boolean loadStrings(String path, int[] ranges) {
        short[] lengths = new short[1];
        int[] widths = new int[1];
        char[][] texts = new char[1][1];
        InputStream stream = null;
        Class owner = canvas.getClass();

        try {
            stream = owner.getResourceAsStream(path);
            DataInputStream data = new DataInputStream(stream);
            rangeTable = new int[data.readShort() * 2];

            for (int i = 0; i < rangeTable.length; ++i) {
                rangeTable[i] = data.readInt();
            }

            byte[] buffer = new byte[1024];
            stringCount = data.readShort();
            GameCore.startProgress(stringCount);
            lengths = new short[stringCount];
            widths = new int[stringCount];
            texts = new char[stringCount][];

            for (int index = 0; index < stringCount; ++index) {
                if (progressCounter > progressStep) {
                    GameCore.addProgress(progressStep);
                    progressCounter = 1;
                } else {
                    ++progressCounter;
                }

                short length = data.readShort();
                if (length >= buffer.length) {
                    buffer = new byte[length];
                }

                // Only strings that lie in one of the requested ranges are decoded; the rest stay empty.
                boolean wanted = false;

                for (int r = 0; r < ranges.length; ++r) {
                    int range = ranges[r];
                    if (range < rangeTable.length / 2) {
                        int start = rangeTable[range * 2];
                        int end = rangeTable[range * 2 + 1];
                        if (index >= start && index < end) {
                            wanted = true;
                            break;
                        }
                    }
                }

                lengths[index] = length;

                for (int b = 0; b < length; ++b) {
                    byte value = data.readByte();
                    if (wanted) {
                        buffer[b] = value;
                    }
                }

                if (!wanted) {
                    length = 0;
                }

                byte[] bytes = new byte[length];
                System.arraycopy(buffer, 0, bytes, 0, length);

                try {
                    texts[index] = decodeUtf8(bytes);
                    widths[index] = measureChars(texts[index], texts[index].length);
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }

        }

        strings = texts;
        stringLengths = lengths;
        stringWidths = widths;
        System.gc();
        return true;
    }

    private static int wrapText(char[][] outLines, int[] outWidths, char[] text, int length, int maxWidth, boolean measureOnly) {
        int lineIndex = 0;
        StringBuffer lineBuffer = null;
        StringBuffer wordBuffer = null;
        int pos = 0;
        int lineWidth = 0;
        maxWidth = maxWidth <= 0 ? wrapWidth : maxWidth;
        if (!measureOnly) {
            lineBuffer = new StringBuffer(0);
            wordBuffer = new StringBuffer(0);
        }

        while (pos < length) {
            char ch = text[pos];
            int consumed = 0;
            int wordWidth = 0;
            int breakPos = 0;
            int hyphenPos = 0;
            if (!measureOnly) {
                wordBuffer.setLength(0);
            }

            int type;

            // Collect one word, up to a space or a line break.
            while ((type = classifyChar(ch)) != 1 && type != 0) {
                if (showProgress) {
                    if (progressCounter > progressStep) {
                        GameCore.addProgress(progressStep);
                        progressCounter = 1;
                    } else {
                        ++progressCounter;
                    }
                }

                int charW = charWidth(ch);
                if (wordWidth + charW > maxWidth) {
                    if (hyphenPos != 0) {
                        if (!measureOnly) {
                            wordBuffer.setLength(hyphenPos);
                            wordBuffer.append('-');
                        }

                        consumed = hyphenPos;
                        break;
                    }

                    if (breakPos != 0) {
                        if (!measureOnly) {
                            wordBuffer.setLength(breakPos);
                        }

                        consumed = breakPos;
                        break;
                    }

                    if (wordWidth + charW > screenWidth) {
                        --consumed;
                        break;
                    }
                }

                if (type == 2) {
                    breakPos = consumed;
                } else if (type == 3) {
                    hyphenPos = consumed;
                } else {
                    if (!measureOnly) {
                        wordBuffer.append(ch);
                    }

                    wordWidth += charW;
                }

                ++consumed;
                if (pos + consumed >= length) {
                    type = 0;
                    break;
                }

                ch = text[pos + consumed];
            }

            if (lineWidth + wordWidth < maxWidth) {
                lineWidth = appendWord(type, lineBuffer, wordBuffer, lineWidth + wordWidth, measureOnly);
            } else if (lineWidth > 0) {
                emitLine(lineIndex++, lineWidth, outLines, outWidths, lineBuffer, measureOnly);
                lineWidth = appendWord(type, lineBuffer, wordBuffer, wordWidth, measureOnly);
            } else {
                lineWidth = appendWord(type, lineBuffer, wordBuffer, wordWidth, measureOnly);
                emitLine(lineIndex++, lineWidth, outLines, outWidths, lineBuffer, measureOnly);
                lineWidth = 0;
            }

            if (type == 0) {
                emitLine(lineIndex++, lineWidth, outLines, outWidths, lineBuffer, measureOnly);
                lineWidth = 0;
            }

            pos += consumed;
            ++pos;
        }

        return lineIndex;
    }

    private static int appendWord(int type, StringBuffer lineBuffer, StringBuffer wordBuffer, int width, boolean measureOnly) {
        if (measureOnly) {
            if (type == 1) {
                width += charWidth(' ');
            }

            return width;
        } else {
            lineBuffer.append(wordBuffer.toString());
            if (type == 1) {
                lineBuffer.append(' ');
                width += charWidth(' ');
            }

            wordBuffer.setLength(0);
            return width;
        }
    }

    private static void emitLine(int index, int width, char[][] targetLines, int[] targetWidths, StringBuffer lineBuffer, boolean measureOnly) {
        if (!measureOnly) {
            if (index >= targetLines.length) {
                char[][] grownLines = new char[index + 1][];
                int[] grownWidths = new int[index + 1];
                System.arraycopy(targetLines, 0, grownLines, 0, targetLines.length);
                System.arraycopy(targetWidths, 0, grownWidths, 0, targetWidths.length);
                targetLines = grownLines;
                targetWidths = grownWidths;
            }

            if (lineBuffer.length() > 0 && lineBuffer.charAt(lineBuffer.length() - 1) == ' ') {
                lineBuffer.setLength(lineBuffer.length() - 1);
                width -= spaceWidth;
            }

            targetLines[index] = new char[lineBuffer.length()];
            targetWidths[index] = width;
            lineBuffer.getChars(0, lineBuffer.length(), targetLines[index], 0);
            lineBuffer.setLength(0);
        }
    }

    private static int countLinesChars(char[] text, int maxWidth) {
        return wrapText(null, null, text, text.length, maxWidth, true);
    }

    public static int countLinesIn(String text, int maxWidth) {
        return wrapText(null, null, text.toCharArray(), text.length(), maxWidth, true);
    }

    private static final void loadFontTable() {
        DataInputStream data = null;

        try {
            Class owner = canvas.getClass();
            InputStream stream = owner.getResourceAsStream("/fonts.fif");
            data = new DataInputStream(stream);
            data.readInt();
            data.readInt();
            charIndex = new short[256];
            glyphX = new int[137];
            glyphY = new int[137];
            glyphWidths = new short[137];

            try {
                for (int i = 0; i < 256; ++i) {
                    charIndex[i] = -1;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }

            try {
                for (int glyph = 0; glyph < 137; ++glyph) {
                    short code = data.readShort();
                    if (code < 256) {
                        charIndex[code] = (short)glyph;
                    } else if (code == '“') {
                        charIndex['\u0000'] = (short)glyph;
                    } else if (code == '„') {
                        charIndex['\u0001'] = (short)glyph;
                    } else if (code == '€') {
                        charIndex['\u0002'] = (short)glyph;
                    }

                    glyphX[glyph] = data.readInt();
                    glyphY[glyph] = data.readInt();
                    glyphWidths[glyph] = (short)data.readInt();
                }
            } catch (NullPointerException e) {
            }
        } catch (IOException e) {
        } finally {
            try {
                data.close();
            } catch (Exception e) {
            }

        }

        spaceWidth = glyphWidths[charIndex[65]] >> 1;
        System.gc();
    }

    public static void setVisibleLines(int count) {
        areaHeight = screenHeight - GameCore.headerHeight - lineHeight;
        visibleLines = areaHeight / lineHeight;
        visibleLines = count;
    }

    private static void computeVisibleLines() {
        areaHeight = screenHeight - GameCore.headerHeight - lineHeight;
        visibleLines = areaHeight / lineHeight;
        if (visibleLines < 5) {
            areaHeight = screenHeight - GameCore.topMargin - lineHeight;
            visibleLines = areaHeight / lineHeight;
            showHeader = false;
        }

    }

    public static int setStringById(int id, int maxWidth, int maxLines) {
        String text = getString(id);
        return setText(text, maxWidth, maxLines);
    }

    public static int setText(String text, int maxWidth, int maxLines) {
        if (showProgress) {
            Game.progressMax = text.length() * 2;
            progressStep = Game.progressMax / 10;
        }

        lineCount = countLinesIn(text, maxWidth);
        lines = new char[lineCount][];
        lineWidths = new int[lineCount];
        wrapText(lines, lineWidths, text.toCharArray(), text.length(), maxWidth, false);
        scrollMode = 0;
        scrollOffset = 0;
        if (maxLines <= 0) {
            computeVisibleLines();
        } else {
            visibleLines = maxLines;
        }

        lastVisible = computeLastVisible();
        return lineCount;
    }

    public static int appendText(String text, int maxWidth, int maxLines) {
        int added = countLinesIn(text, maxWidth);
        char[][] newLines = new char[lineCount + added][];
        int[] newWidths = new int[lineCount + added];
        if (lineCount != 0) {
            System.arraycopy(lines, 0, newLines, 0, lineCount);
            System.arraycopy(lineWidths, 0, newWidths, 0, lineCount);
        }

        lines = newLines;
        lineWidths = newWidths;
        newLines = new char[added][];
        newWidths = new int[added];
        wrapText(newLines, newWidths, text.toCharArray(), text.length(), maxWidth, false);
        System.arraycopy(newLines, 0, lines, lineCount, added);
        System.arraycopy(newWidths, 0, lineWidths, lineCount, added);
        lineCount += added;
        scrollOffset = 0;
        lastVisible = computeLastVisible();
        return added;
    }

    public static int addItem(String text, int id, int target, int flags) {
        if ((flags & 64) != 0) {
            title = text;
            titleLineCount = countLinesIn(title, 0);
            visibleLines -= titleLineCount - 1;
        } else {
            if (itemLineCounts.length <= itemCount) {
                int[] grown = new int[itemCount + 1];
                System.arraycopy(itemLineCounts, 0, grown, 0, itemCount);
                itemLineCounts = grown;
                grown = new int[itemCount + 1];
                System.arraycopy(itemIds, 0, grown, 0, itemCount);
                itemIds = grown;
                grown = new int[itemCount + 1];
                System.arraycopy(itemStarts, 0, grown, 0, itemCount);
                itemStarts = grown;
                grown = new int[itemCount + 1];
                System.arraycopy(itemTargets, 0, grown, 0, itemCount);
                itemTargets = grown;
            }

            itemStarts[itemCount] = lineCount;
            itemLineCounts[itemCount] = appendText(text, wrapWidth, visibleLines);
            itemIds[itemCount] = id;
            itemTargets[itemCount] = target;
            ++itemCount;
            lastVisible = computeLastVisible();
        }

        scrollOffset = 0;
        return itemCount;
    }

    public static void beginItems(int top, int gap, int mode, int selected) {
        title = null;
        titleLineCount = 0;
        topY = top;
        titleGap = gap;
        lineCount = 0;
        itemCount = 0;
        itemLineCounts = new int[1];
        itemIds = new int[1];
        itemStarts = new int[1];
        itemTargets = new int[1];
        highlightSelection = true;
        computeVisibleLines();
        scrollMode = mode;
        selectedIndex = selected;
        scrollOffset = 0;
    }

    public static void openMenu(int menu, int top, int gap, int selected) {
        beginItems(top, gap, 3, selected);
        menuId = menu;
        highlightSelection = true;
        if (LevelData.hasFlag(2, menuId, 0)) {
            title = getString(LevelData.getStringId(LevelData.screens[menu][2]));
            titleLineCount = countLinesIn(title, 0);
            visibleLines -= titleLineCount - 1;
        } else {
            title = null;
            titleLineCount = 0;
            visibleLines += 2;
            titleGap = 0;
        }

        for (int i = 0; i < LevelData.getItemCount(menu) - 1; ++i) {
            int entry = i + 1;
            if (!LevelData.hasFlag(1, menuId, entry)) {
                int target = LevelData.getNextState(LevelData.screens[menu][entry + 2]);
                int stringId = LevelData.getStringId(LevelData.screens[menu][entry + 2]);
                if (stringId != 30 && stringId != 31) {
                    if (stringId == 118 || stringId == 119) {
                        if (Settings.animationsOn) {
                            stringId = 118;
                        } else {
                            stringId = 119;
                        }
                    } else if (stringId == 245) {
                        stringId = WSC2008.fallbackId;
                    }
                } else if (Settings.soundOn) {
                    stringId = 30;
                } else {
                    stringId = 31;
                }

                if (stringId == 219) {
                    int[] args = new int[]{35};
                    addItem(formatString(stringId, args), stringId, target, 0);
                } else {
                    addItem(getString(stringId), stringId, target, 0);
                }
            }
        }

    }

    public static int getSelectedId() {
        return itemIds[selectedIndex];
    }

    public static int getSelectedTarget() {
        return itemTargets[selectedIndex];
    }

    public static int paintItems(Graphics graphics, boolean withLocks) {
        int width = 0;
        int y = topY;
        int usedLines = 0;
        int lineIndex = 0;
        int color = 10168874;
        if (title != null && showHeader) {
            y += lineHeight * drawText(graphics, title, GameCore.screenWidth >> 1, topY, 1);
            y += titleGap;
        }

        int arrowState;
        if ((arrowState = getArrowState()) != -1) {
            Game.drawMarker(graphics, screenWidth >> 1, y - Game.arrowSize(), 2, Game.markerImage, color);
        }

        for (int item = scrollOffset; item < itemCount; ++item) {
            if (item >= itemLineCounts.length) {
                return y;
            }

            if (usedLines + itemLineCounts[item] > visibleLines) {
                break;
            }

            if (item == selectedIndex && highlightSelection) {
                setUseSelectedFont(true);
            }

            lineIndex = itemStarts[item];
            boolean checked;
            for (int line = 0; line < itemLineCounts[item]; ++lineIndex) {
                width = measureChars(lines[lineIndex], lines[lineIndex].length);
                drawChars(graphics, lines[lineIndex], width, GameCore.screenWidth >> 1, y, 1);
                if (withLocks && line == itemLineCounts[item] - 1) {
                    if (Config.completed[item]) {
                        checked = true;
                    } else {
                        checked = false;
                    }

                    ListNavigator.drawLock(graphics, spaceWidth + (GameCore.screenWidth + width >> 1), y, false, checked, false);
                }

                y += lineHeight;
                ++usedLines;
                ++line;
            }

            setUseSelectedFont(false);
        }

        if (arrowState != -1) {
            Game.drawMarker(graphics, screenWidth >> 1, y + Game.arrowSize() + 1, 4, Game.markerImage, color);
        }

        return y;
    }

    public static void setScrollMode(int mode) {
        scrollMode = mode;
    }

    public static void setHighlightSelection(boolean highlight) {
        highlightSelection = highlight;
    }

    public static void scrollUp() {
        if (scrollMode == 0 && scrollOffset > 0) {
            scrollOffset -= visibleLines;
        }

        if (scrollMode == 1) {
            if (scrollOffset > 0) {
                --scrollOffset;
            } else {
                while (lastVisible < itemCount - 1) {
                    ++scrollOffset;
                    lastVisible = computeLastVisible();
                }
            }
        } else if (scrollMode == 3) {
            if (selectedIndex > 0) {
                --selectedIndex;
            } else {
                selectedIndex = itemCount - 1;
            }

            if (selectedIndex < scrollOffset) {
                scrollOffset = selectedIndex;
            } else {
                while (lastVisible < selectedIndex && lastVisible < itemCount - 1) {
                    ++scrollOffset;
                    lastVisible = computeLastVisible();
                }
            }
        }

        lastVisible = computeLastVisible();
    }

    public static void scrollDown() {
        int previous;
        if (scrollMode == 0) {
            if (lastVisible < lineCount - 1) {
                scrollOffset += visibleLines;
            }
        } else if (scrollMode == 1) {
            if (lastVisible < itemCount - 1) {
                for (previous = lastVisible; lastVisible <= previous && lastVisible < itemCount - 1; lastVisible = computeLastVisible()) {
                    ++scrollOffset;
                }
            } else {
                scrollOffset = 0;
            }
        } else if (scrollMode == 3) {
            if (selectedIndex < itemCount - 1) {
                ++selectedIndex;
            } else {
                selectedIndex = 0;
            }

            if (selectedIndex > lastVisible) {
                while (lastVisible < selectedIndex && lastVisible < itemCount - 1) {
                    ++scrollOffset;
                    lastVisible = computeLastVisible();
                }
            } else if (selectedIndex < scrollOffset) {
                scrollOffset = 0;
            }
        }

        lastVisible = computeLastVisible();
    }

    public static void scrollTo(int index) {
        while (index > lastVisible) {
            ++scrollOffset;
            lastVisible = computeLastVisible();
        }

    }

    private static int computeLastVisible() {
        int last = 0;
        int used = 0;
        int total = itemCount;
        if (scrollMode == 0) {
            total = lineCount;
        }

        for (int index = scrollOffset; index < total; ++index) {
            if (scrollMode == 0) {
                ++used;
            } else {
                used += itemLineCounts[index];
            }

            if (used > visibleLines) {
                break;
            }

            last = index;
        }

        return last;
    }

    // 0: more below only, 1: more above and below, 2: more above only, -1: everything fits.
    private static int getArrowState() {
        int total = lineCount;
        if (scrollMode == 1 || scrollMode == 3) {
            total = itemCount;
        }

        if (scrollOffset == 0 && lastVisible < total - 1) {
            return 0;
        } else if (lastVisible < total - 1) {
            return 1;
        } else {
            return scrollOffset > 0 && lastVisible >= total - 1 ? 2 : -1;
        }
    }

    public static void paintCentered(Graphics graphics, int y) {
        paintLines(graphics, screenWidth >> 1, y, 1);
    }

    public static void paintLines(Graphics graphics, int x, int y, int anchor) {
        int arrowState = getArrowState();
        int index = 0;
        int drawn = 0;
        int color = 10168874;
        if (arrowState == 1 || arrowState == 2) {
            Game.drawMarker(graphics, screenWidth >> 1, y - Game.arrowSize(), 2, Game.markerImage, color);
        }

        index = scrollOffset;

        for (drawn = 0; drawn < visibleLines && index < lineCount; ++index) {
            drawChars(graphics, lines[index], lineWidths[index], x, y, anchor);
            y += lineHeight;
            ++drawn;
        }

        if (arrowState == 0 || arrowState == 1) {
            Game.drawMarker(graphics, screenWidth >> 1, y + Game.arrowSize(), 4, Game.markerImage, color);
        }

    }

    public static int paintGrid(Graphics graphics, int category, int centerX, int y, int top, int width, int columnGap, int bottom) {
        int contentTop = top;
        if (showHeader) {
            graphics.setClip((screenWidth >> 1) - (width >> 1), top, width, bottom - top);
            drawStringId(graphics, 86 + category, centerX, top, 17);
            contentTop = top + (lineHeight << 1);
        }

        graphics.setClip((screenWidth >> 1) - (width >> 1), contentTop, width, bottom - contentTop);

        for (int entry = 0; entry < LevelInfo.counts[category]; ++entry) {
            if (y + (lineHeight << 1) <= contentTop) {
                y += lineHeight * 3;
            } else {
                if (y >= bottom) {
                    break;
                }

                LevelEntry record;
                if ((record = SaveData2.draw.getEntry(category, entry)) != null) {
                    int labelId;
                    if (entry == 0) {
                        setUseSelectedFont(true);
                    }

                    labelId = 129 + record.players[0] * 2 + 1;
                    drawStringId(graphics, labelId, centerX - (columnGap >> 1), y, 20);
                    if (record.framesWon[0] >= 0) {
                        drawText(graphics, Integer.toString(record.framesWon[0]), centerX + (columnGap >> 1), y, 24);
                    } else {
                        drawText(graphics, Integer.toString(0), centerX + (columnGap >> 1), y, 24);
                    }

                    setUseSelectedFont(false);
                    y += lineHeight;
                    labelId = 129 + record.players[1] * 2 + 1;
                    drawStringId(graphics, labelId, centerX - (columnGap >> 1), y, 20);
                    if (record.framesWon[1] >= 0) {
                        drawText(graphics, Integer.toString(record.framesWon[1]), centerX + (columnGap >> 1), y, 24);
                    } else {
                        drawText(graphics, Integer.toString(0), centerX + (columnGap >> 1), y, 24);
                    }

                    y += lineHeight * 2;
                }
            }
        }

        return y - lineHeight;
    }

    public static void paintScrollbar(Graphics graphics, int top, int bottom, int offset, int shownEntries, int page, int lastPage, int linesPerEntry) {
        int arrowSize = Game.arrowSize();
        int color = 10168874;
        if (offset > -(LevelInfo.counts[page] - shownEntries) * linesPerEntry * lineHeight) {
            if (bottom + arrowSize > screenHeight) {
                bottom = screenHeight - arrowSize;
            }

            Game.drawMarker(graphics, screenWidth >> 1, bottom + arrowSize, 4, Game.markerImage, color);
        }

        if (offset < 0) {
            if (top - arrowSize < 0) {
                top = arrowSize;
            }

            Game.drawMarker(graphics, screenWidth >> 1, top - arrowSize, 2, Game.markerImage, color);
        }

        if (page > 0) {
            Game.drawMarker(graphics, 0, top + (bottom - top >> 1), 1, Game.markerImage, color);
        }

        if (page < lastPage) {
            Game.drawMarker(graphics, screenWidth, top + (bottom - top >> 1), 3, Game.markerImage, color);
        }

    }

    public static void setSoftKeys(int left, int right) {
        if (left != leftKey || right != rightKey) {
            screenHeight = GameCore.screenHeight;
            leftKey = left;
            rightKey = right;
        }

    }

    private static char[] decodeUtf8(byte[] bytes) {
        char[] chars = new char[bytes.length];
        int count = 0;

        for (int pos = 0; pos < bytes.length; ++count) {
            int value;
            if ((value = bytes[pos++] & 255) >= 128) {
                if (value < 224) {
                    value = (value & 31) << 6 | bytes[pos++] & 63;
                } else {
                    value = (value & 15) << 12 | (bytes[pos++] & 63) << 6 | bytes[pos++] & 63;
                }
            }

            chars[count] = (char)value;
        }

        char[] result = new char[count];
        System.arraycopy(chars, 0, result, 0, count);
        return result;
    }

    public static final int getStringLength(int id) {
        return strings[id].length;
    }

    private static char[] getChars(int id) {
        return strings[id];
    }

    public static final String getString(int id) {
        try {
            return new String(strings[id], 0, strings[id].length);
        } catch (Exception e) {
            return "";
        }
    }

    // "$S<n>" inserts the string with the id args[n], "$<n>" inserts the number args[n].
    public static final String formatString(int id, int[] args) {
        try {
            String text = getString(id);
            StringBuffer buffer = new StringBuffer(0);
            int last = 0;
            int from = 0;
            int at;
            if (args.length > 0) {
                while ((at = text.indexOf(36, from)) != -1) {
                    if (at > 0) {
                        buffer.append(text.substring(last, at));
                    }

                    if (text.charAt(at + 1) == 'S') {
                        from = Integer.parseInt(text.substring(at + 2, at + 3));
                        buffer.append(getString(args[from]));
                        last = from = at + 3;
                    } else {
                        from = Integer.parseInt(text.substring(at + 1, at + 2));
                        buffer.append(Integer.toString(args[from]));
                        last = from = at + 2;
                    }
                }

                if (from < text.length()) {
                    buffer.append(text.substring(from));
                }
            }

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static final String formatStringArgs(int id, String[] args) {
        try {
            String text = getString(id);
            StringBuffer buffer = new StringBuffer(0);
            int last = 0;
            int from = 0;
            int at;
            if (args.length > 0) {
                while ((at = text.indexOf(36, from)) != -1) {
                    if (at > 0) {
                        buffer.append(text.substring(last, at));
                    }

                    if (text.charAt(at + 1) == 'S') {
                        from = Integer.parseInt(text.substring(at + 2, at + 3));
                        buffer.append(args[from]);
                        last = from = at + 3;
                    } else {
                        from = Integer.parseInt(text.substring(at + 1, at + 2));
                        buffer.append(args[from]);
                        last = from = at + 2;
                    }
                }

                if (from < text.length()) {
                    buffer.append(text.substring(from));
                }
            }

            return buffer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // 1: space, 0: line break, 2: zero-width break point, 3: soft hyphen, -1: any other character.
    private static int classifyChar(int ch) {
        if (ch == 32) {
            return 1;
        } else if (ch == '\n') {
            return 0;
        } else if (ch == 130 || ch == 8203) {
            return 2;
        } else {
            return ch == 173 ? 3 : -1;
        }
    }

    public static int charWidth(char ch) {
        if (glyphWidths != null) {
            char mapped = ch;
            if (ch == 1 || mapped == ' ' || mapped == 160) {
                return spaceWidth;
            }

            mapped = mapped == '“' ? 0 : (mapped == '„' ? 1 : (mapped == '€' ? 2 : (mapped == '\u00ad' ? '-' : mapped)));
            return mapped != 8203 && mapped != '\n' && mapped != 130 && mapped <= '\u00ff' && charIndex[mapped] != -1 ? glyphWidths[charIndex[mapped]] : 0;
        } else {
            return 0;
        }
    }

    private static int measureChars(char[] text, int length) {
        int width = 0;

        for (int i = 0; i < length; ++i) {
            width += charWidth(text[i]);
        }

        return width;
    }

    public static int measureString(String text) {
        return text == null ? 0 : measureChars(text.toCharArray(), text.length());
    }

    public static int getStringWidth(int id) {
        return stringWidths[id];
    }

    private static int wrapChars(char[] text, int maxWidth) {
        int count;
        wrappedLines = new char[count = countLinesChars(text, maxWidth)][];
        wrappedWidths = new int[count];
        return wrapText(wrappedLines, wrappedWidths, text, text.length, maxWidth, false);
    }

    public static int countLinesById(int id, int maxWidth) {
        return countLinesChars(getChars(id), maxWidth);
    }

    public static void setUseSelectedFont(boolean selected) {
        selectedFont = selected;
    }

    public static void paintSoftKeys(Graphics graphics) {
        if (fontsLoaded) {
            if (leftKey == 1) {
                drawStringId(graphics, leftKey, screenWidth >> 1, screenHeight, 33);
                setUseSelectedFont(false);
            } else {
                boolean wasSelected = selectedFont;
                if (leftKey != -1) {
                    drawStringId(graphics, leftKey, 1, screenHeight - 1, 36);
                }

                if (wasSelected) {
                    selectedFont = true;
                }

                if (rightKey != -1) {
                    drawStringId(graphics, rightKey, screenWidth - 1, screenHeight - 1, 40);
                }

            }
        }
    }

    public static int drawChars(Graphics graphics, char[] text, int width, int x, int y, int anchor) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int textWidth = width;
        if ((anchor & 1) != 0) {
            x -= textWidth / 2;
        } else if ((anchor & 8) != 0) {
            x -= textWidth;
        }

        if ((anchor & 2) != 0) {
            y -= lineHeight / 2;
        } else if ((anchor & 32) != 0) {
            y -= lineHeight;
        }

        char ch;
        if (text.length == 1 && (text[0] == '\r' || text[0] == '\n')) {
            graphics.translate(spaceWidth, 0);
            return 1;
        } else {
            // Vertical clip of the glyph row, limited to the caller's clip.
            int rowHeight = lineHeight;
            int rowTop = y;
            if (y + rowHeight > clipY + clipHeight) {
                rowHeight = clipY + clipHeight - y;
            } else if (y < clipY) {
                rowTop = clipY;
                rowHeight = y + rowHeight - clipY;
            }

            if (rowHeight < 0) {
                rowHeight = 0;
            }

            for (int i = 0; i < text.length; ++i) {
                if ((ch = text[i]) != 1 && ch != ' ' && ch != 160) {
                    if (ch != 8203 && ch != '\n') {
                        ch = ch == '“' ? 0 : (ch == '„' ? 1 : (ch == '€' ? 2 : (ch == '\u00ad' ? '-' : ch)));
                        if (ch <= '\u00ff' && charIndex[ch] != -1) {
                            int glyphLeft = glyphX[charIndex[ch]];
                            int glyphTop = glyphY[charIndex[ch]];
                            short advance = glyphWidths[charIndex[ch]];
                            int cellWidth = advance;
                            int cellLeft = x;
                            if (x + cellWidth > clipX + clipWidth) {
                                cellWidth = clipX + clipWidth - x;
                            } else if (x < clipX) {
                                cellLeft = clipX;
                                cellWidth = x + cellWidth - clipX;
                            }

                            if (cellWidth < 0) {
                                cellWidth = 0;
                            }

                            graphics.setClip(cellLeft, rowTop, cellWidth, rowHeight);
                            if (selectedFont) {
                                graphics.drawImage(selectedFontImage, x - glyphLeft, y - glyphTop, 20);
                            } else {
                                graphics.drawImage(fontImage, x - glyphLeft, y - glyphTop, 20);
                            }

                            x += advance;
                        }
                    }
                } else {
                    x += spaceWidth;
                }
            }

            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            return 1;
        }
    }

    public static int drawStringId(Graphics graphics, int id, int x, int y, int anchor) {
        return drawStoredString(graphics, id, x, y, 0, anchor);
    }

    public static int drawStringAt(Graphics graphics, int id, int x, int y) {
        return drawStoredString(graphics, id, x, y, 0, 0);
    }

    private static int drawFormattedId(Graphics graphics, int id, int x, int y, int maxWidth, int anchor, int[] args) {
        String text = getString(id);
        StringBuffer buffer = new StringBuffer(0);
        int last = 0;
        int from = 0;
        int at;
        if (args.length > 0) {
            while ((at = text.indexOf(36, from)) != -1) {
                if (at > 0) {
                    buffer.append(text.substring(last, at));
                }

                if (text.charAt(at + 1) == 'S') {
                    from = Integer.parseInt(text.substring(at + 2, at + 3));
                    buffer.append(getString(args[from]));
                    last = from = at + 3;
                } else {
                    from = Integer.parseInt(text.substring(at + 1, at + 2));
                    buffer.append(Integer.toString(args[from]));
                    last = from = at + 2;
                }
            }

            if (from < text.length()) {
                buffer.append(text.substring(from));
            }
        } else {
            return drawStoredString(graphics, id, x, y, maxWidth, anchor);
        }

        return drawTextFlags(graphics, buffer.toString(), x, y, maxWidth, anchor);
    }

    public static int drawFormatted(Graphics graphics, int id, int x, int y, int anchor, int[] args) {
        return drawFormattedId(graphics, id, x, y, 0, anchor, args);
    }

    public static int drawText(Graphics graphics, String text, int x, int y, int anchor) {
        return drawTextFlags(graphics, text, x, y, -1, anchor);
    }

    public static int drawTextFlags(Graphics graphics, String text, int x, int y, int maxWidth, int anchor) {
        char[] chars = text.toCharArray();
        int width = measureString(text);
        return drawWrapped(graphics, chars, width, x, y, maxWidth, anchor);
    }

    public static int drawStoredString(Graphics graphics, int id, int x, int y, int maxWidth, int anchor) {
        if (id > stringCount) {
            throw new ArrayIndexOutOfBoundsException(id);
        } else {
            return drawWrapped(graphics, getChars(id), stringWidths[id], x, y, maxWidth, anchor);
        }
    }

    private static int drawWrapped(Graphics graphics, char[] text, int width, int x, int y, int maxWidth, int anchor) {
        maxWidth = maxWidth <= 0 ? wrapWidth : maxWidth;
        int count;
        if (width > maxWidth) {
            count = wrapChars(text, -1);
            if ((anchor & 2) != 0) {
                y -= count * lineHeight >> 1;
            } else if ((anchor & 32) != 0) {
                y -= (count - 1) * lineHeight;
            }

            for (int line = 0; line < count; ++line) {
                width = measureChars(wrappedLines[line], wrappedLines[line].length);
                drawChars(graphics, wrappedLines[line], width, x, y + line * lineHeight, anchor);
            }

            selectedFont = false;
            return count;
        } else {
            drawChars(graphics, text, width, x, y, anchor);
            selectedFont = false;
            return 1;
        }
    }

    static {
        rightKey = -1;
        leftKey = -1;
        topY = 0;
        titleGap = 0;
        scrollMode = -1;
        selectedIndex = 1;
        itemCount = 0;
        title = null;
        showHeader = true;
        titleLineCount = -1;
        languageId = -1;
        highlightSelection = false;
        scrollOffset = 0;
        lastVisible = 0;
        fontsLoaded = false;
        fontImage = null;
        selectedFontImage = null;
        selectedFont = false;
        showProgress = false;
        progressStep = 0;
        progressCounter = 1;
    }
}
