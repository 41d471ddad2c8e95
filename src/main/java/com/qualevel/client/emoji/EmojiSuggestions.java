/*
 * Drives a chat autocomplete for emoji shortcodes: updateQuery scans the text before the cursor
 * for an open colon and fills a candidate list from EmojiData, handleKey moves through that list
 * or hands the chosen name to a SelectionListener, and render draws it as a scrollable popup. The
 * candidates, selectedIndex, visible, query, cycling and startIndex fields are shared state, and
 * reset clears all of them at once. A caller must set startIndex before Tab is pressed.
 * Separately, renderInline previews every complete known shortcode in the text and stacks its
 * strip above the suggestion popup when that popup is shown.
 */
package com.qualevel.client.emoji;

import com.qualevel.common.fabric.emoji.data.EmojiData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Handles the client-side emoji shortcode autocomplete popup in chat.
 * Shows suggestions as the player types :shortcode, supports
 * Up/Down navigation, Tab to insert and cycle, and Escape to close.
 */
public class EmojiSuggestions {

    /**
     * Only returned by getMarker; nothing else in this class reads it.
     */
    private static final int marker = 361397458;

    private static final int MAX_VISIBLE_ROWS = 8;
    private static final int ROW_HEIGHT = 14;
    private static final int POPUP_WIDTH = 160;
    private static final int BACKGROUND_COLOR = 0xDD101018;
    private static final int BORDER_COLOR = 0xFF2A3A38;
    private static final int HIGHLIGHT_COLOR = 0xFF1A2E2A;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int HINT_COLOR = 0xFF88AA88;

    /**
     * Always replaced as a whole list, never edited, so the empty default and findByPrefix results
     * are only read.
     */
    private List<EmojiData.EmojiEntry> candidates = Collections.emptyList();
    private int selectedIndex = 0;
    private boolean visible = false;
    private String query = "";

    /**
     * True once Tab has inserted a candidate; it freezes updateQuery and turns Up/Down into
     * unconsumed keys until reset.
     */
    private boolean cycling = false;
    // Matches complete :somename: sequences
    private static final Pattern SHORTCODE_PATTERN = Pattern.compile(":([a-z_]+):");
    /**
     * -1 means unset; updateQuery never sets it, so without setStartIndex the listener receives -1
     * on Tab.
     */
    private int startIndex = -1;
    private SelectionListener listener;

    public static int getMarker() {
        return marker;
    }

    /**
     * Callback for when a shortcode is selected.
     */
    @FunctionalInterface
    public interface SelectionListener {
        /**
         * Called when an emoji shortcode is selected via Tab.
         *
         * @param startIndex   Index in the text where the : should be
         * @param shortcode    The shortcode name (without :)
         */
        void complete(int startIndex, String shortcode);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        // Both flags are needed because updateQuery can set candidates while visible stays false
        // for an empty result.
        return visible && !candidates.isEmpty();
    }

    public boolean isCycling() { return cycling; }

    /**
     * Update suggestions based on the current text and cursor position.
     */
    public void updateQuery(String fullText, int cursorPos) {
        // Inserting a completion changes the text, and rebuilding candidates then would lose the
        // position being cycled.
        if (cycling) return;

        if (fullText.isEmpty() || cursorPos <= 0) {
            reset();
            return;
        }

        // Text starting with a slash never gets suggestions.
        if (fullText.startsWith("/")) {
            reset();
            return;
        }

        // Find the last : before the cursor
        String substring = fullText.substring(0, cursorPos);
        int lastColon = substring.lastIndexOf(':');
        if (lastColon < 0) {
            reset();
            return;
        }
        
        // For "hi :sm" with the cursor at 6, lastColon is 3 and afterColon is "sm".
        String afterColon = substring.substring(lastColon + 1);
        // Make sure there are no spaces between : and cursorPos
        if (afterColon.contains(":") || afterColon.contains(" ")) {
            reset();
            return;
        }

        // A bare colon gives an empty query; ":a1" fails the letters-and-underscore test and
        // resets; capitals pass here though SHORTCODE_PATTERN accepts only lowercase.
        if (afterColon.isEmpty() || afterColon.matches("[a-zA-Z_]+")) {
            this.query = afterColon;
            candidates = EmojiData.getInstance().findByPrefix(query, Integer.MAX_VALUE);
            // Every new query starts the selection back at the first candidate.
            selectedIndex = 0;
            visible = !candidates.isEmpty();
        } else {
            reset();
        }
    }

    public void reset() {
        visible = false;
        candidates = Collections.emptyList();
        selectedIndex = 0;
        query = "";
        cycling = false;
        startIndex = -1;
    }

    /**
     * Handle a key press. Returns true if the key was consumed.
     */
    public boolean handleKey(int keyCode) {
        if (!isActive()) return false;

        switch (keyCode) {
            case GLFW.GLFW_KEY_TAB -> {
                if (listener != null) {
                    // The first Tab inserts the current selection without advancing; each later
                    // Tab steps to the next one, wrapping from the last to index 0.
                    if (!cycling) {
                        cycling = true;
                    } else {
                        // Cycle to next candidate
                        selectedIndex = (selectedIndex + 1) % candidates.size();
                    }
                    
                    var entry = candidates.get(selectedIndex);
                    listener.complete(startIndex, entry.name());
                    return true;
                }
                // With no listener, Tab is left to the chat screen.
                return false;
            }
            case GLFW.GLFW_KEY_UP -> {
                if (cycling) return false;
                // Clamped at both ends rather than wrapping, unlike Tab cycling.
                selectedIndex = Math.max(0, selectedIndex - 1);
                return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                if (cycling) return false;
                selectedIndex = Math.min(candidates.size() - 1, selectedIndex + 1);
                return true;
            }
            case GLFW.GLFW_KEY_ESCAPE -> {
                reset();
                return true;
            }
            case GLFW.GLFW_KEY_ENTER -> {
                // Not consumed, so the chat can still send the message.
                return false;
            }
        }

        return false;
    }
    
    public void setStartIndex(int idx) {
        this.startIndex = idx;
    }
    
    public int getStartIndex() {
        return startIndex;
    }

    public EmojiData.EmojiEntry getSelected() {
        // Returns null whenever the popup is inactive.
        if (!isActive() || selectedIndex >= candidates.size()) return null;
        return candidates.get(selectedIndex);
    }

    public String getQuery() {
        return query;
    }

    /**
     * Render the suggestion popup above the given y coordinate.
     */
    public void render(class_332 graphics, class_327 font, int chatBoxY) {
        if (!isActive()) return;

        int visibleCount = Math.min(candidates.size(), MAX_VISIBLE_ROWS);
        // Two pixels of padding at top and bottom: eight rows give 8*14+4 = 116, placing popupY at
        // chatBoxY - 118.
        int popupHeight = visibleCount * ROW_HEIGHT + 4;
        int popupX = 4;
        int popupY = chatBoxY - popupHeight - 2;

        int scrollOffset = 0;
        if (candidates.size() > MAX_VISIBLE_ROWS) {
            // Keeps the selection near the fourth visible row: with 20 candidates, index 10 gives
            // offset 6, index 2 clamps to 0, and index 19 clamps to 12 so the last row stays
            // filled.
            scrollOffset = Math.max(0, Math.min(selectedIndex - MAX_VISIBLE_ROWS / 2, candidates.size() - MAX_VISIBLE_ROWS));
        }

        // Draw on top of the chat
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 200.0F);

        // Background
        graphics.method_25294(popupX, popupY, popupX + POPUP_WIDTH, popupY + popupHeight, BACKGROUND_COLOR);
        
        // Border
        graphics.method_49601(popupX, popupY, POPUP_WIDTH, popupHeight, BORDER_COLOR);

        // Scroll top indicator
        if (scrollOffset > 0) {
            graphics.method_51433(font, "▲", popupX + POPUP_WIDTH - 12, popupY + 2, HINT_COLOR, false);
        }
        // Scroll bottom indicator
        if (scrollOffset + MAX_VISIBLE_ROWS < candidates.size()) {
            graphics.method_51433(font, "▼", popupX + POPUP_WIDTH - 12, popupY + popupHeight - 10, HINT_COLOR, false);
        }

        for (int i = 0; i < visibleCount; i++) {
            int idx = i + scrollOffset;
            EmojiData.EmojiEntry entry = candidates.get(idx);
            int rowY = popupY + 2 + i * ROW_HEIGHT;

            // Highlight selected row
            if (idx == selectedIndex) {
                // Inset one pixel on each side so the highlight does not cover the border.
                graphics.method_25294(popupX + 1, rowY, popupX + POPUP_WIDTH - 1, rowY + ROW_HEIGHT, HIGHLIGHT_COLOR);
            }

            // Draw the emoji glyph in its own font
            class_2561 emojiComp = class_2561.method_43471(entry.key())
                .method_27694(s -> s.method_27704(class_2960.method_60654(entry.font())));
            graphics.method_51439(font, emojiComp, popupX + 4, rowY + 3, TEXT_COLOR, false);

            // Draw shortcode
            graphics.method_51433(font, ":" + entry.name() + ":", popupX + 18, rowY + 3,
                    idx == selectedIndex ? TEXT_COLOR : HINT_COLOR, true);
        }

        // Pairs with the call before the background so the depth shift stops here.
        graphics.method_51448().method_22909();
    }

    public int getVisibleCount() {
        return Math.min(candidates.size(), MAX_VISIBLE_ROWS);
    }

    /**
     * Renders a tooltip-like popup above the chat box showing the emojis
     * represented by :shortcode: typed sequence.
     */
    public void renderInline(class_332 graphics, class_327 font, String text, int chatBoxY) {
        if (text.isEmpty() || !text.contains(":")) return;

        // Matches may not share colons, so ":a:b:" yields only "a".
        Matcher matcher = SHORTCODE_PATTERN.matcher(text);
        
        List<EmojiData.EmojiEntry> foundEmojis = new ArrayList<>();
        while (matcher.find()) {
            EmojiData.EmojiEntry entry = EmojiData.getInstance().findByName(matcher.group(1));
            if (entry != null) {
                // Unknown names are dropped and repeats are kept, so ":x: :x:" shows the glyph
                // twice.
                foundEmojis.add(entry);
            }
        }

        if (foundEmojis.isEmpty()) return;

        // With the popup active and three rows, the offset is 50 + 16, so the strip ends at
        // chatBoxY - 52, four pixels above the popup top at chatBoxY - 48.
        int popupY = chatBoxY
                - (isActive() ? (getVisibleCount() * ROW_HEIGHT + 8) : 0)
                - ROW_HEIGHT - 2;
        int popupX = 4;

        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 200.0F);

        // Each glyph gets a 20-pixel slot plus 4 pixels of margin; three glyphs give 64.
        int width = foundEmojis.size() * 20 + 4;
        graphics.method_25294(popupX, popupY, popupX + width, popupY + ROW_HEIGHT, BACKGROUND_COLOR);
        graphics.method_49601(popupX, popupY, width, ROW_HEIGHT, BORDER_COLOR);
        
        for (int i = 0; i < foundEmojis.size(); i++) {
            EmojiData.EmojiEntry entry = foundEmojis.get(i);
            class_2561 emojiComp = class_2561.method_43471(entry.key())
                .method_27694(s -> s.method_27704(class_2960.method_60654(entry.font())));
            graphics.method_51439(font, emojiComp, popupX + 4 + i * 20, popupY + 3, TEXT_COLOR, false);
        }

        graphics.method_51448().method_22909();
    }
}
