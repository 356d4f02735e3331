/*
 * Checks that a QUERY … FILTER … AGGREGATE statement is split into its three parts and rebuilt by
 * toString. Input with a missing or misplaced keyword is rejected, and so is input that is empty
 * after the trailing ';' is removed.
 */
package kd.ai.chatbi.dslengine.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class QueryComponentExtractorTest {

    @Test
    void splitsTheThreeParts() {
        QueryComponentExtractor.QueryComponents components = QueryComponentExtractor.extractComponents(
                "QUERY A,B FILTER A= B and 机构 = kc_topn(销售收入,5) AGGREGATE 月 ; ");
        assertEquals("A,B", components.getQuery());
        assertEquals("A= B and 机构 = kc_topn(销售收入,5)", components.getFilter());
        assertEquals("月", components.getAggregate());
        assertEquals("QUERY A,B FILTER A= B and 机构 = kc_topn(销售收入,5) AGGREGATE 月", components.toString());
    }

    @Test
    void rejectsMissingKeywordsAndEmptyInput() {
        assertThrows(IllegalArgumentException.class, () -> QueryComponentExtractor.extractComponents("QUERY A FILTER x = 1"));
        // All three keywords must be present and in order.
        assertThrows(IllegalArgumentException.class, () -> QueryComponentExtractor.extractComponents("FILTER x QUERY A AGGREGATE m"));
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class,
                () -> QueryComponentExtractor.extractComponents("  ; "));
        assertEquals("输入字符串为空", empty.getMessage());
    }
}
