package com.weltaria.common.sensitiveword;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 敏感词检测: finds the words of the list in assets/sensitive_words.txt (one a line, '#' starts a
 * comment) in a text. The list is read once into a tree of characters; at each place the longest
 * word is taken, and the search goes on after it. Latin letters match in any case.
 */
public class SensitiveWordUtil {

    private static final String TAG = "DBT-SensitiveWord";
    private static final String FILE = "sensitive_words.txt";
    /**
     * The tree is built on first use by words() and never reloaded.
     */
    private static Node words;

    private static final class Node {
        final Map<Character, Node> next = new HashMap<>();
        /**
         * True where a word of the list ends; inner nodes can be ends too, e.g. "ab" inside "abc".
         */
        boolean end;
    }

    /** The words of the list found in the text, as they stand there; empty for none. */
    public static Set<String> getSensitiveWord(String txt) {
        Set<String> found = new LinkedHashSet<>();
        if (txt == null || txt.isEmpty()) {
            return found;
        }
        Node root = words();
        // Matching runs on the lowered copy, and the substring comes from the original at the same
        // places; this holds only because lower keeps the length.
        String lower = lower(txt);
        int i = 0;
        while (i < lower.length()) {
            int length = match(root, lower, i);
            if (length > 0) {
                // Repeats are dropped and the first-found order is kept; "Ab" and "ab" in the text
                // are two entries.
                found.add(txt.substring(i, i + length));
                // The search goes on after the match, so a word inside or overlapping it is not
                // reported: with "abc" and "bc", the text "abc" gives only "abc".
                i += length;
            } else {
                i++;
            }
        }
        return found;
    }

    /** The length of the longest word starting at the place, 0 for none. */
    private static int match(Node root, String txt, int start) {
        Node node = root;
        int longest = 0;
        // Goes on past a word's end so the longest wins: with "ab" and "abcd", "abcx" gives 2 and
        // "abcd" gives 4.
        for (int i = start; i < txt.length(); i++) {
            node = node.next.get(txt.charAt(i));
            if (node == null) {
                break;
            }
            if (node.end) {
                longest = i - start + 1;
            }
        }
        return longest;
    }

    /** Lower case a character at a time, so that places in the text stay where they are. */
    private static String lower(String txt) {
        char[] chars = txt.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Character.toLowerCase keeps one char for each char, where String.toLowerCase can
            // lengthen the text, e.g. 'İ' becomes two chars.
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Synchronized, so two first calls do not both read the file.
     */
    private static synchronized Node words() {
        if (words == null) {
            Node root = new Node();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    UserAppHelper.curApp().getAssets().open(FILE), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Words are lowered the same way as the text, so the case in the list does not
                    // matter.
                    String word = lower(line.trim());
                    // Only lines starting with '#' after trimming are comments; a '#' later in a
                    // line is part of the word.
                    if (word.isEmpty() || word.startsWith("#")) {
                        continue;
                    }
                    Node node = root;
                    for (char c : word.toCharArray()) {
                        Node next = node.next.get(c);
                        if (next == null) {
                            next = new Node();
                            node.next.put(c, next);
                        }
                        node = next;
                    }
                    node.end = true;
                }
            } catch (IOException e) {
                DBTLogger.LogE(TAG, "读取" + FILE + "失败: " + e);
            }
            // Set even after a read error, so a failed read is not retried and only the words read
            // before it are used.
            words = root;
        }
        return words;
    }
}
