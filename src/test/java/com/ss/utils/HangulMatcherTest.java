/*
 * Checks HangulMatcher's prefix match: each query letter, whether an initial consonant or a whole
 * syllable, must match the text's letter at the same place. Latin letters match regardless of
 * case, and a query longer than the text fails.
 */
package com.ss.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class HangulMatcherTest {

    @Test
    public void initialConsonantsAndSyllablesMatchTheStart() {
        assertTrue(HangulMatcher.isMatched("ㅎㄱ", "한국어"));
        // a syllable without a final consonant matches one with any
        assertTrue(HangulMatcher.isMatched("하ㄱ", "한국"));
        assertFalse(HangulMatcher.isMatched("한", "할"));
        assertFalse(HangulMatcher.isMatched("ㄱ", "한"));
        assertFalse(HangulMatcher.isMatched("ㅎㄱㅇ", "한국"));
        assertTrue(HangulMatcher.isMatched("aB", "Abc"));
        assertFalse(HangulMatcher.isMatched("ㄱ", "a"));
    }

    @Test
    public void lastSyllableIsHangul() {
        assertTrue(HangulMatcher.isHangul('힣'));
        // '힣' is the last syllable, so it guards the upper end of what isHangul and
        // getStartCodeChar accept.
        assertEquals('ㅎ', HangulMatcher.getStartCodeChar('힣'));
        assertTrue(HangulMatcher.isMatched("ㅎ", "힣"));
    }
}
