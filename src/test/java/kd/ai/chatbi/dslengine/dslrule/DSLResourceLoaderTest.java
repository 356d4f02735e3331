/*
 * Covers DSLResourceLoader, which reads a BusinessRule from a classpath JSON resource, a classpath
 * XML resource or an XML file path. Throughout, each rule must come back as the subclass matching
 * its ruleType, with that subclass's own settings filled in. A missing input gives
 * IllegalArgumentException, and malformed XML gives a JAXBException.
 */
package kd.ai.chatbi.dslengine.dslrule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import kd.ai.chatbi.dslengine.dslrule.datamodel.BusinessRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.CumulativeIndicatorRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.DefaultDimRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.IfElseRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCBottomNRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCRankOfEntityRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCTopNRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.KCUserDefinedFilterRule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.NARule;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DSLResourceLoaderTest {

    @Test
    void shippedJsonGivesEveryRuleAsItsSubclass() throws Exception {
        // RuleRewriteEngineTest runs this same rule set and picks rules by index, so the order and
        // values checked here are the ones those tests rely on.
        BusinessRule businessRule = DSLResourceLoader.parseFromJsonResource("queryDSL.json");
        List<Rule> rules = businessRule.getRules();
        assertEquals("1.0", businessRule.getVersion());
        // The rules come back in the order the file lists them.
        assertEquals("NA,NV,RelateMetric,IfElse,DefaultDim,KCTopN,KCBottomN,KCRanking,KCIsAchieveTarget,"
                        + "KCUserDefinedFilter,KCRankOfEntity,CumulativeIndicator",
                rules.stream().map(Rule::getRuleType).collect(Collectors.joining(",")));
        // Every rule's class simple name must equal its ruleType plus "Rule". The rule type
        // doubles as the failure message, so a failure names the rule involved.
        for (Rule rule : rules) {
            assertEquals(rule.getRuleType() + "Rule", rule.getClass().getSimpleName(),
                    rule.getRuleType());
        }
        assertEquals("销售收入", ((NARule) rules.get(0)).getUpdatedFields().get(0).getName());
        DefaultDimRule defaultDim = (DefaultDimRule) rules.get(4);
        assertEquals("机构名称", defaultDim.getDrillDown().getDims().get(1).getName());
        assertEquals("责任单位 <> '整体'", defaultDim.getUpdatedWheres().get(0).getDrillDownValue());
        // topN and defaultBottomN come back as strings, while defaultRangeSize is an int.
        assertEquals("5", ((KCTopNRule) rules.get(5)).getMetrics().get(0).getTopN());
        assertEquals("10", ((KCBottomNRule) rules.get(6)).getDefaultBottomN());
        assertEquals("重点单位", ((KCUserDefinedFilterRule) rules.get(9)).getNickName());
        assertEquals(5, ((KCRankOfEntityRule) rules.get(10)).getDefaultRangeSize());
        assertEquals("DAY", ((CumulativeIndicatorRule) rules.get(11)).getDateGranularity());
    }

    /**
     * The resource and file loaders share these checks, so both must give the same result. The XML
     * set has version 2.0 and a different order and values than the JSON set.
     */
    private static void assertXmlRules(BusinessRule businessRule) {
        List<Rule> rules = businessRule.getRules();
        assertEquals("2.0", businessRule.getVersion());
        assertInstanceOf(NARule.class, rules.get(0));
        assertEquals("销售收入", ((NARule) rules.get(0)).getUpdatedFields().get(0).getName());
        DefaultDimRule defaultDim = assertInstanceOf(DefaultDimRule.class, rules.get(1));
        assertEquals(2, defaultDim.getDrillDown().getDims().size());
        assertEquals("责任单位 <> '整体'", defaultDim.getUpdatedWheres().get(0).getDrillDownValue());
        assertEquals("8", assertInstanceOf(KCTopNRule.class, rules.get(2)).getDefaultTopN());
        assertEquals("物流费 > 0", assertInstanceOf(IfElseRule.class, rules.get(3)).getAddWheres().get(0).getValue());
        assertEquals(3, assertInstanceOf(KCRankOfEntityRule.class, rules.get(4)).getDefaultRangeSize());
        assertEquals("销售收入", assertInstanceOf(CumulativeIndicatorRule.class, rules.get(5)).getMetrics().get(0).getName());
    }

    @Test
    void xmlResourceAndFileGiveSubclasses(@TempDir Path dir) throws Exception {
        assertXmlRules(DSLResourceLoader.parseFromXMLResource("rules.xml"));

        Path file = dir.resolve("rules.xml");
        // Copies the resource into a temporary file so the file-path loader reads the same
        // content. Building a File from the resource URI works only when the classpath entry is a
        // plain directory.
        Files.copy(new File(DSLResourceLoader.class.getClassLoader().getResource("rules.xml").toURI()).toPath(), file);
        assertXmlRules(DSLResourceLoader.parseFromXMLFile(file.toString()));
    }

    @Test
    void missingAndMalformedInput(@TempDir Path dir) throws Exception {
        // A missing resource or file gives IllegalArgumentException, for JSON and XML alike.
        assertThrows(IllegalArgumentException.class, () -> DSLResourceLoader.parseFromJsonResource("none.json"));
        assertThrows(IllegalArgumentException.class, () -> DSLResourceLoader.parseFromXMLResource("none.xml"));
        assertThrows(IllegalArgumentException.class, () -> DSLResourceLoader.parseFromXMLFile(dir.resolve("none.xml").toString()));

        Path bad = dir.resolve("bad.xml");
        // The NA element is never closed, so the XML is not well formed; the JAXBException reaches
        // the caller as is.
        Files.write(bad, "<businessRule><rules><NA></rules>".getBytes(StandardCharsets.UTF_8));
        assertThrows(JAXBException.class, () -> DSLResourceLoader.parseFromXMLFile(bad.toString()));
    }
}
