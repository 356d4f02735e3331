/*
 * Checks BusinessQueryModel without any parsing. A fixed model from model() is turned into SQL
 * with English column names by buildConvertedSql. Names that have no English form end in a
 * KDException whose error code names the failing step. clone must return a copy whose lists,
 * sub-query models and after-process configs can change without touching the source. Every test
 * calls model() afresh, so the tests share no state.
 */
package kd.ai.chatbi.dslengine.chatdsl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import kd.ai.chatbi.dslengine.chatdsl.afterprocess.CumulativeIndicatorsProcessConfig;
import kd.ai.chatbi.dslengine.common.ProcessTypeEnum;
import kd.ai.chatbi.dslengine.utils.MetricExtractorUtil;
import kd.bos.exception.KDException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BusinessQueryModelTest {

    /**
     * Builds a new model on every call and wraps each list in an ArrayList, because tests add to
     * or clear these lists in place. A bare Arrays.asList or singletonList would throw
     * UnsupportedOperationException on add.
     */
    private static BusinessQueryModel model() {
        BusinessQueryModel model = new BusinessQueryModel();
        model.setTableName("sales");
        model.setFields(new ArrayList<>(Arrays.asList("机构名称", "销售金额")));
        model.setFunctions(new ArrayList<>(Collections.singletonList("KC_TopN(销售金额, 3)")));
        // The quoted literal '日期' is also a column name. The expected SQL leaves it untranslated,
        // so only identifiers outside string literals are renamed.
        model.setFilterCondition("YEAR(日期) = 2024 AND 机构名称 = '日期'");
        model.setOrderByMertic(new ArrayList<>(Collections.singletonList("销售金额 DESC")));
        model.setLimit(3);
        return model;
    }

    @Test
    void convertedSqlUsesEnglishColumns() {
        // Inside function calls the space after a comma is dropped, giving
        // KC_TopN(sales_amount,3), while the select list keeps its ", " separators. Each clause
        // starts on a new line with a leading space.
        assertEquals("SELECT institution_name, sales_amount, KC_TopN(sales_amount,3)\n FROM sales\n"
                + " WHERE YEAR(date) = 2024 AND institution_name = '日期'\n ORDER BY sales_amount DESC\n LIMIT 3",
                model().buildConvertedSql());

        // An order item without ASC or DESC is translated on its own: 日期 becomes date and no
        // direction is added.
        BusinessQueryModel noDirection = model();
        noDirection.setOrderByMertic(new ArrayList<>(Arrays.asList("日期", "销售金额 DESC")));
        assertTrue(noDirection.buildConvertedSql().endsWith("ORDER BY date, sales_amount DESC\n LIMIT 3"));
    }

    @Test
    void unknownNamesEndInKDException() {
        // The unknown name fails while the select list is converted, so the error code names that
        // step.
        BusinessQueryModel select = model();
        select.getFields().add("未知");
        assertEquals("convertSelectExpression_error",
                assertThrows(KDException.class, select::buildConvertedSql).getErrorCode().getCode());

        // The same unknown name in ORDER BY gives a different code, so a caller can tell which
        // clause failed.
        BusinessQueryModel orderBy = model();
        orderBy.getOrderByMertic().add("未知 ASC");
        assertEquals("convertOrderByMetric_error",
                assertThrows(KDException.class, orderBy::buildConvertedSql).getErrorCode().getCode());
    }

    @Test
    void cloneIsIndependent() {
        BusinessQueryModel original = model();
        original.setFieldEnMap(MetricExtractorUtil.getFieldEnMap("sales"));
        CumulativeIndicatorsProcessConfig config = new CumulativeIndicatorsProcessConfig(ProcessTypeEnum.CUMULATIVE_INDICATORS, 0, "累计");
        config.setQueryMetrics(new ArrayList<>(Collections.singletonList("sales_revenue")));
        original.getDataSetAfterProcess().add(config);
        original.setSubQueryModels(new ArrayList<>(Collections.singletonList(model())));

        // Every mutable part of the clone is changed after cloning: its field list, its function
        // list, a nested sub-query's fields and the after-process config's metric list.
        BusinessQueryModel clone = original.clone();
        clone.getFields().add("仓储费");
        clone.getFunctions().clear();
        clone.getSubQueryModels().get(0).getFields().add("仓储费");
        ((CumulativeIndicatorsProcessConfig) clone.getDataSetAfterProcess().get(0)).getQueryMetrics().add("x");

        // The original keeps the sizes it was built with. This holds only if clone copies each
        // list, each sub-query model and each config instead of sharing references.
        assertEquals(2, original.getFields().size());
        assertEquals(1, original.getFunctions().size());
        assertEquals(2, original.getSubQueryModels().get(0).getFields().size());
        assertEquals(1, config.getQueryMetrics().size());
        // The config must be a new object, not just the same config holding a copied list.
        assertNotSame(config, clone.getDataSetAfterProcess().get(0));
        // Unlike buildConvertedSql, buildSQL emits the names as stored. The clone's added 仓储费
        // appears in the select, and its cleared function list leaves no KC_TopN there.
        assertEquals("SELECT 机构名称, 销售金额, 仓储费\n FROM sales\n WHERE YEAR(日期) = 2024 AND 机构名称 = '日期'\n"
                + " ORDER BY 销售金额 DESC\n LIMIT 3", clone.buildSQL());
    }
}
