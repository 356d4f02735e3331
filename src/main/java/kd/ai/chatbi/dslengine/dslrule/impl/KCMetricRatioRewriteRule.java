/*
 * Turns each KC_MetricRatio(A, B) functions entry into a calculated, non-aggregated DECIMAL
 * measure column that divides A's English name by B's. matches needs a functions entry starting
 * with KC_MetricRatio. rewrite walks the list with an Iterator, makes both metrics fields, adds
 * the alias A占B as a field, registers the alias and column name in fieldEnMap and appends the
 * column to the model's calculated columns. Entries without exactly two arguments are left in the
 * list.
 */
package kd.ai.chatbi.dslengine.dslrule.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.dslrule.RuleType;
import kd.ai.chatbi.dslengine.dslrule.datamodel.Rule;
import kd.ai.chatbi.sqlengine.datamodel.AggregateType;
import kd.ai.chatbi.sqlengine.datamodel.Calculate;
import kd.ai.chatbi.sqlengine.datamodel.ColumnKind;
import kd.ai.chatbi.sqlengine.datamodel.LogicalColumn;

public class KCMetricRatioRewriteRule extends AbstractBaseRewriteRule {
    private static final String FUNCTION_NAME = "KC_MetricRatio";
    public KCMetricRatioRewriteRule(RuleType type, Rule config, int order) {
        super(type, config, order);
    }

    @Override
    public boolean matches(BusinessQueryModel input) {
        boolean isMatch = false;
        if (input != null && input.getFunctions() != null) {
        	for (String field : input.getFunctions()) {
        		if (field.startsWith(FUNCTION_NAME)) {
        			isMatch = true;
        			break;
        		}
        	}
        }
        return isMatch;
    }

    @Override
    public BusinessQueryModel rewrite(BusinessQueryModel target) {
 
    	if (target.getFunctions() != null && !target.getFunctions().isEmpty()) {
    		// An Iterator is used so the handled entry can be removed while walking the list.
    		Iterator<String> iterator = target.getFunctions().iterator();
			while (iterator.hasNext()) {
				String field = iterator.next();
				if (field.startsWith(FUNCTION_NAME)) {
	        		String s = extractMetricNameFromField(field);
	        		if (s != null) {
	        			String[] split = s.split(",");
	        			// Exactly two comma-separated arguments are required:
	        			// KC_MetricRatio(sales, cost) gives A sales, B cost and the alias
	        			// sales占cost.
	        			if (split.length == 2) {
	        				String metricNameA = split[0].trim();
	                    	String metricNameB = split[1].trim();
	                    	if(!target.getFields().contains(metricNameA)) {
	                    		target.getFields().add(metricNameA);
	                    	}
	                    	if(!target.getFields().contains(metricNameB)) {
	                    		target.getFields().add(metricNameB);
	                    	}
	            			String proportionAlias = metricNameA + "占" + metricNameB;
	            			target.getFields().add(proportionAlias);
	            			// Both English names are read from this map, and the new alias is put
	            			// into it so the ratio resolves like an existing field.
	            			Map<String, String> fieldEnMap = target.getFieldEnMap();
		            		LogicalColumn proportion = new LogicalColumn();
		            		proportion.setAlias(proportionAlias);
		            		// With sales mapped to amt and cost mapped to cst, this gives the name
		            		// mratio_amt_cst_proportion and the expression "amt / cst".
		            		proportion.setName("mratio_" + fieldEnMap.get(metricNameA) + "_" + fieldEnMap.get(metricNameB) + "_proportion");
		            		proportion.setKind(ColumnKind.MEASURE);
		            		proportion.setType("DECIMAL");
		            		proportion.setAggregationType(AggregateType.NO);
		            		fieldEnMap.put(proportion.getAlias(), proportion.getName());
		            		Calculate calculate = new Calculate();
		            		calculate.setExpression(fieldEnMap.get(metricNameA)  + " / " + fieldEnMap.get(metricNameB) );
		            		proportion.setCalculate(calculate);
		            		// The calculated column list is created on first use.
		            		if(target.getCalculateColumns()==null) {
		            			target.setCalculateColumns(new ArrayList<LogicalColumn>(4));
		            		}
		            		target.getCalculateColumns().add(proportion);
	        				// Removed only after a successful expansion; entries with another
	        				// argument count remain in the functions list.
	        				iterator.remove();
	        			}
	        		}
	        	}
			}
        	
 		}
    	return target;
 	}

    private String extractMetricNameFromField(String field) {
        // The greedy (.*) captures up to the last ')' in the entry.
        String pattern = "KC_MetricRatio\\((.*)\\)";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(field);
		if (m.find()) {
			return m.group(1);
		}
		return null;
    }
}
