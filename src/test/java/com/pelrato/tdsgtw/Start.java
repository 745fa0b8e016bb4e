/*
 * Runs the app from a plain-text script. run() reads the file named by the steps system property,
 * blanks comment lines and splits each line into words, then hands the first word and the rest to
 * step(), which maps it to one AppHost call. Every step acts on the single AppHost made at the
 * start, so the order of lines is the order of effects. A step that throws AppHost.ExitTrapped
 * prints its message and ends the run early without failing; any other exception fails the test.
 */
package com.pelrato.tdsgtw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: runs the app in Robolectric on a steps file (-Dsteps=FILE), one step a line:
 * launch | call CLASS METHOD [ARG...] | tap ID | type ID TEXT | back | button positive|negative|TEXT
 * | grant | deny | js METHOD [ARG...] | answer ok|cancel | wait SECONDS | screenshot FILE.
 * Arguments with spaces go in double quotes; # starts a comment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class, application = Device.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        // Without -Dsteps, getProperty gives null and Paths.get throws NullPointerException before
        // any step runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps")), StandardCharsets.UTF_8)) {
            // Only a # that is the line's first non-blank character blanks the line; "  # note"
            // becomes empty and is skipped at the next check.
            List<String> words = words(line.replaceAll("^\\s*#.*", ""));
            if (words.isEmpty()) continue;
            // The verb is dropped, so `type name "Ann Lee"` gives args [name, Ann Lee].
            String[] args = words.subList(1, words.size()).toArray(new String[0]);
            try {
                step(host, words.get(0), args);
            } catch (AppHost.ExitTrapped e) {
                System.out.println(e.getMessage());
                // Returning rather than rethrowing lets the test pass and skips the lines still
                // unread.
                return;
            }
        }
    }

    /**
     * Each verb reads fixed positions, so a missing argument throws ArrayIndexOutOfBoundsException
     * and extra ones are ignored, except for call and js, which pass on the whole tail.
     */
    private static void step(AppHost host, String verb, String[] args) {
        switch (verb) {
            case "launch": host.launch(); break;
            case "call": host.call(args[0], args[1], tail(args, 2)); break;
            case "tap": host.tap(args[0]); break;
            case "type": host.type(args[0], args[1]); break;
            case "back": host.back(); break;
            case "button": host.button(args[0]); break;
            case "grant": host.permission(true); break;
            case "deny": host.permission(false); break;
            case "js": host.js(args[0], tail(args, 1)); break;
            // Any word other than exactly "ok" answers as cancel.
            case "answer": host.answer(args[0].equals("ok")); break;
            case "wait": host.waitSeconds(Long.parseLong(args[0])); break;
            case "screenshot": host.screenshot(args[0]); break;
            default: throw new IllegalArgumentException("unknown step " + verb);
        }
    }

    /**
     * With args [C, M] and from 2 the copy is empty, so a call with no method arguments gets a
     * zero-length array.
     */
    private static String[] tail(String[] args, int from) {
        String[] rest = new String[args.length - from];
        System.arraycopy(args, from, rest, 0, rest.length);
        return rest;
    }

    private static List<String> words(String line) {
        List<String> words = new ArrayList<>();
        // The quoted alternative is tried first, so "a b" gives one word without quotes and ""
        // gives an empty word; an unclosed quote such as "abc falls to \S+ and keeps its quote
        // mark.
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
        return words;
    }
}
