/*
 * Exercises emoji shortcode completion in chat. Text typed into the chat screen's field_2382
 * drives a suggestion popup, whose rows are read back from the recorded draw lines. Tab, Down and
 * Escape go through pressKey, and each key press is followed by a render. Each test opens a fresh
 * chat screen, so the field text and popup state start empty.
 */
package com.qualevel.client.emoji;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class EmojiSuggestionsTest {
    private static class_310 client;
    private class_342 chatField;

    @BeforeAll
    static void startGame() {
        client = class_310.start();
    }

    @BeforeEach
    void openChat() {
        client.method_1507(new class_408(""));
        chatField = ((class_408) client.field_1755).field_2382;
    }

    private List<String> typeAndRender(String characters) {
        client.type(characters);
        return client.render(0, 0);
    }

    private static List<String> shortcodes(List<String> drawn) {
        // Keeps the lines that start with a quoted :name: and cuts from index 6 up to the closing
        // quote: a line beginning text ":fire:" followed by a space gives :fire:.
        return drawn.stream().filter(line -> line.matches("text \":[a-z_]+:\" .*"))
                .map(line -> line.substring(6, line.indexOf("\" "))).toList();
    }

    private void pressAndRender(int key) {
        client.pressKey(key);
        client.render(0, 0);
    }

    @Test
    void typingAColonAndAPrefixShowsTheMatchingEmoji() {
        // Every name starting with "fi" is offered, in alphabetical order.
        assertEquals(List.of(":fire:", ":fireworks:", ":fish:", ":fist:"), shortcodes(typeAndRender("hi :fi")));
    }

    @Test
    void tabInsertsTheFirstAndASecondTabTheNext() {
        typeAndRender("hi :fi");

        pressAndRender(GLFW.GLFW_KEY_TAB);
        assertEquals("hi :fire:", chatField.method_1882());
        // The cursor lands after the inserted shortcode, since "hi :fire:" is 9 characters.
        assertEquals(9, chatField.method_1881());

        pressAndRender(GLFW.GLFW_KEY_TAB);
        // A second Tab replaces the first completion with the next match rather than appending it.
        assertEquals("hi :fireworks:", chatField.method_1882());
    }

    @Test
    void downThenTabPicksTheSecond() {
        typeAndRender(":fi");

        pressAndRender(GLFW.GLFW_KEY_DOWN);
        pressAndRender(GLFW.GLFW_KEY_TAB);

        assertEquals(":fireworks:", chatField.method_1882());
    }

    @Test
    void typingAfterACompletionFollowsTheTextAgain() {
        typeAndRender(":fi");
        pressAndRender(GLFW.GLFW_KEY_TAB);

        // After a completion, typing starts a new shortcode, and Tab replaces only the new ":smi".
        assertEquals(List.of(":smile:", ":smiley:", ":smirk:"), shortcodes(typeAndRender(" :smi")));
        pressAndRender(GLFW.GLFW_KEY_TAB);
        assertEquals(":fire: :smile:", chatField.method_1882());
    }

    @Test
    void escapeClosesThePopupAndThenTheChat() {
        typeAndRender(":fi");

        pressAndRender(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(class_408.class, client.field_1755);
        // Escape hides the popup but leaves the chat open; the second Escape closes it.
        assertTrue(shortcodes(client.render(0, 0)).isEmpty());

        client.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(client.field_1755);
    }

    @Test
    void commandsAndColonsBeforeDigitsGetNoSuggestions() {
        assertTrue(shortcodes(typeAndRender("/msg :fi")).isEmpty());
        openChat();
        // A colon directly after a digit, as in a time, starts no suggestions. openChat resets the
        // field between the two cases.
        assertTrue(shortcodes(typeAndRender("at 10:3")).isEmpty());
    }

    @Test
    void aLongListShowsEightRowsAndAScrollMark() {
        List<String> drawn = typeAndRender(":s");

        // Only eight rows are drawn, and a ▼ line marks that the list continues.
        assertEquals(8, shortcodes(drawn).size());
        assertTrue(drawn.stream().anyMatch(line -> line.startsWith("text \"▼\"")));
    }

    @Test
    void aFinishedKnownShortcodeIsPreviewedInline() {
        List<String> drawn = typeAndRender("hot :fire: and :nope: ok");

        List<String> glyphs = drawn.stream().filter(line -> line.contains("font=atlas-common-fabric:emoji")).toList();
        // Only the complete, known :fire: is drawn as a glyph in the emoji font; the unknown
        // :nope: stays plain text.
        assertEquals(1, glyphs.size(), drawn.toString());
        assertTrue(glyphs.get(0).startsWith("text translatable \"\ue008\""), glyphs.get(0));
    }
}
