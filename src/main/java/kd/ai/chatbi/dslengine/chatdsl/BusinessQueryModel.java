/*
 * Holds the parts of a query (select fields, function expressions, table, filter, ordering, limit,
 * sub-queries and post-processing configs) and renders them into SQL text. buildSQL emits the
 * names as stored. buildConvertedSql first maps every name through fieldEnMap, which it loads from
 * the table name on first use, and throws KDException when a name has no mapping. clone returns a
 * copy whose lists, validVmetricMap value lists, after-process configs and sub-queries are copied,
 * while fieldEnMap and calculateColumns stay shared with the original.
 */
package kd.ai.chatbi.dslengine.chatdsl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.chatbi.dslengine.chatdsl.afterprocess.BaseAfterProcessConfig;
import kd.ai.chatbi.dslengine.chatdsl.model.VMetric;
import kd.ai.chatbi.dslengine.common.ErrorCodeEnum;
import kd.ai.chatbi.dslengine.utils.MetricExtractorUtil;
import kd.ai.chatbi.sqlengine.datamodel.LogicalColumn;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class BusinessQueryModel implements Cloneable{

    private String description;

    private String originalDsl;

    /**
     * Plain column names that open the SELECT list; buildConvertedSql needs each one to be a key
     * of fieldEnMap.
     */
    private List<String> fields = new ArrayList<>(4);

    private List<String> naFields = new ArrayList<>(0);

    /**
     * Function expressions placed after fields in the SELECT list; buildConvertedSql rewrites each
     * through MetricExtractorUtil.metricConvertEn.
     */
    private List<String> functions = new ArrayList<>(4);

    private List<String> aggregateFields = new ArrayList<>(4);

    /**
     * ORDER BY entries, each a name optionally followed by one more whitespace-separated token
     * such as a direction.
     */
    private List<String> orderByMertic = new ArrayList<>(4);

    private List<String> filterConditionFields = new ArrayList<>(4);

    private List<VMetric> vMetrics = new ArrayList<>(4);

    private String tableName;

    private String filterCondition;

    /**
     * Zero or below emits no LIMIT clause.
     */
    private int limit = 0;

    private List<BusinessQueryModel> subQueryModels;

    /**
     * Maps the names used in this model to the names written in converted SQL; null until set or
     * until buildConvertedSql loads it from tableName.
     */
    private Map<String, String> fieldEnMap;

    private String queryAggLevel;

    private List<LogicalColumn> calculateColumns;

    private Map<String, List<String>> validVmetricMap = new HashMap<>(4);

    private List<BaseAfterProcessConfig> dataSetAfterProcess = new ArrayList<>(2);
    /**
     * Names translated by getCountFieldsEn through fieldEnMap.
     */
    private List<String> countFields = new ArrayList<>(4);

    public Map<String, List<String>> getValidVmetricMap() {
        return validVmetricMap;
    }

    public void setValidVmetricMap(Map<String, List<String>> validVmetricMap) {
        this.validVmetricMap = validVmetricMap;
    }

    public List<LogicalColumn> getCalculateColumns() {
        return calculateColumns;
    }

    public void setCalculateColumns(List<LogicalColumn> calculateColumns) {
        this.calculateColumns = calculateColumns;
    }

    public String getQueryAggLevel() {
        return queryAggLevel;
    }

    public void setQueryAggLevel(String queryAggLevel) {
        this.queryAggLevel = queryAggLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<BusinessQueryModel> getSubQueryModels() {
        return subQueryModels;
    }

    public Map<String, String> getFieldEnMap() {
        return fieldEnMap;
    }

    public void setFieldEnMap(Map<String, String> fieldEnMap) {
        this.fieldEnMap = fieldEnMap;
    }

    public void setSubQueryModels(List<BusinessQueryModel> subQueryModels) {
        this.subQueryModels = subQueryModels;
    }

    public List<String> getFields() {
        return fields;
    }

    public List<String> getFunctions() {
        return functions;
    }

    public List<String> getAggregateFields() {
        return aggregateFields;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    public int getLimit() {
        return limit;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public List<String> getFilterConditionFields() {
        return filterConditionFields;
    }

    public void setFilterConditionFields(List<String> filterConditionFields) {
        this.filterConditionFields = filterConditionFields;
    }

    public void setFunctions(List<String> functions) {
        this.functions = functions;
    }

    public void setAggregateFields(List<String> aggregateFields) {
        this.aggregateFields = aggregateFields;
    }

    public List<String> getOrderByMertic() {
        return orderByMertic;
    }

    public void setOrderByMertic(List<String> orderByMertic) {
        this.orderByMertic = orderByMertic;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public List<String> getNaFields() {
        return naFields;
    }

    public void setNaFields(List<String> naFields) {
        this.naFields = naFields;
    }

    public List<VMetric> getvMetrics() {
        return vMetrics;
    }

    public void setvMetrics(List<VMetric> vMetrics) {
        this.vMetrics = vMetrics;
    }

    public String getOriginalDsl() {
        return originalDsl;
    }

    public void setOriginalDsl(String originalDsl) {
        this.originalDsl = originalDsl;
    }

    /**
     * Builds SQL from the stored names. Fields then functions form the SELECT list, with
     * duplicates removed and first occurrences kept, or * when both are empty. For example, fields
     * [a, b] and functions [a, SUM(c)] give SELECT a, b, SUM(c).
     */
    public String buildSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        List<String> selectExpressions = new ArrayList<>();
        selectExpressions.addAll(fields);
        selectExpressions.addAll(functions);

        if (selectExpressions.isEmpty()) {
            sql.append("*");
        } else {
            List<String> collect = selectExpressions.stream().distinct().collect(Collectors.toList());
            sql.append(String.join(", ", collect));
        }

        sql.append("\n FROM ").append(tableName);
        // Only null leaves out WHERE; an empty filter string still adds the keyword.
        if (filterCondition != null) {
            sql.append("\n WHERE ").append(filterCondition);
        }
        if (orderByMertic != null && !orderByMertic.isEmpty()) {
            sql.append("\n ORDER BY ").append(String.join(", ", orderByMertic));
        }
        // LIMIT is added only for a positive value, so the default 0 means no row limit.
        if (limit > 0) {
            sql.append("\n LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /**
     * Uses the same clause layout as buildSQL, but translates every name through fieldEnMap first.
     * All conversions run before the text is assembled, so a missing mapping throws before any SQL
     * is produced.
     */
    public String buildConvertedSql() {
        // The map is loaded lazily from tableName and kept on the instance, so later calls and
        // getCountFieldsEn reuse it.
        if(fieldEnMap==null){
            initfieldEnMap();
        }
        List<String> selectExpressions = new ArrayList<>(8);
        List<String> selectField = convertSelectExpression(fields,fieldEnMap);
        List<String> selectFunctions = convertSelectFunctionExpression(functions,fieldEnMap);
        selectExpressions.addAll(selectField);
        selectExpressions.addAll(selectFunctions);
        String filterConditionEn = null;
        if (filterCondition != null) {
            // Any failure while rewriting the WHERE text is rethrown as KDException carrying the
            // original condition and the cause's message.
            try{
                filterConditionEn = MetricExtractorUtil.replaceWhereFields(filterCondition,fieldEnMap);
            }catch (Exception e){
                throw new KDException(new ErrorCode(ErrorCodeEnum.CONVERTWHEREEXPRESSION_ERROR.getErrorCode(),"WhereExpression转译异常："+"filterCondition:"+filterCondition+" , message : "+e.getMessage()));
            }

        }
        List<String> orderByMerticEn = convertOrderByMertic(orderByMertic, fieldEnMap);
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        if (selectExpressions.isEmpty()) {
            sql.append("*");
        } else {
            // Distinct runs after translation, so two source names that map to the same target
            // appear only once.
            List<String> collect = selectExpressions.stream().distinct().collect(Collectors.toList());
            sql.append(String.join(", ", collect));
        }

        sql.append("\n FROM ").append(tableName);
        if (filterConditionEn != null) {
            sql.append("\n WHERE ").append(filterConditionEn);
        }
        if (orderByMerticEn != null && !orderByMerticEn.isEmpty()) {
            sql.append("\n ORDER BY ").append(String.join(", ", orderByMerticEn));
        }
        if (limit > 0) {
            sql.append("\n LIMIT ").append(limit);
        }
        return sql.toString();
    }

    private void initfieldEnMap(){
        this.fieldEnMap = MetricExtractorUtil.getFieldEnMap(tableName);
    }

    /**
     * Translates each ORDER BY entry. The first token is looked up in the map and a second token,
     * if present, is kept unchanged. For example, "sales   desc" with sales mapped to amt becomes
     * "amt desc". Entries with three or more tokens are left out of the result, and a null or
     * empty list is returned as is.
     */
    private List<String> convertOrderByMertic(List<String> orderByMertic,Map<String,String> map){
        if(orderByMertic!=null&&! orderByMertic.isEmpty()){
            List<String> result = new ArrayList<>(8);
            for(String s:orderByMertic){
                String trimmedStr = s.trim();
                // Trimming and splitting on runs of whitespace make extra spaces around or between
                // the name and the direction harmless.
                String[] parts = trimmedStr.split("\\s+");
                 if (parts.length <= 2) {
                    String field = parts[0];
                    String fieldEn = map.get(field);
                    if(fieldEn==null){
                        throw new KDException(new ErrorCode(ErrorCodeEnum.CONVERTORDERBYMERTIC_ERROR.getErrorCode(),"OrderByMertic转译时，指标模型中未找到对应的字段："+field));
                    }
                    result.add(parts.length == 2 ? fieldEn+" "+parts[1] : fieldEn);

                }

            }
            return result;
        }
        return orderByMertic;
    }


    /**
     * Rewrites each function expression with the same map through metricConvertEn; a null or empty
     * list is returned unchanged.
     */
    private List<String> convertSelectFunctionExpression(List<String> functions,Map<String,String> map){
        if(functions!=null&&!functions.isEmpty()){
            List<String> result =new ArrayList<>(8);
            for(String function:functions){
                result.add(MetricExtractorUtil.metricConvertEn(function,map));
            }
            return result;
        }
        return functions;
    }
    /**
     * Unlike the function conversion, this iterates the list directly, so it needs a non-null
     * list, and it throws KDException at the first name without a mapping.
     */
    private List<String> convertSelectExpression(List<String> fields,Map<String,String> map){
        List<String> selectExpressions = new ArrayList<>(8);
        for(String field:fields){
            String fieldEn = map.get(field);
            if(fieldEn==null){
                throw new KDException(new ErrorCode(ErrorCodeEnum.CONVERTSELECTEXPRESSION_ERROR.getErrorCode(),"SelectExpression转译时，指标模型中未找到对应的字段："+field));
            }
            selectExpressions.add(fieldEn);
        }
        return selectExpressions;
    }


    /**
     * Builds the copy field by field through setters rather than super.clone, so list changes on
     * the copy do not reach the original. A null list in the original leaves the copy's default
     * empty list in place; only subQueryModels stays null. VMetric elements, fieldEnMap and
     * calculateColumns are shared by reference.
     */
    public BusinessQueryModel clone(){
        BusinessQueryModel clone = new BusinessQueryModel();
        if(this.fields!=null){
            clone.setFields(new ArrayList<>(this.fields));
        }

        if(this.aggregateFields!=null){
            clone.setAggregateFields(new ArrayList<>(this.aggregateFields));
        }
        if(this.naFields!=null){
            clone.setNaFields(new ArrayList<>(this.naFields));
        }
        if(this.functions!=null){
            clone.setFunctions(new ArrayList<>(this.functions));
        }
        if(this.orderByMertic!=null){
            clone.setOrderByMertic(new ArrayList<>(this.orderByMertic));
        }
        if(this.filterConditionFields!=null){
            clone.setFilterConditionFields(new ArrayList<>(this.filterConditionFields));
        }
        if(this.vMetrics!=null){
            clone.setvMetrics(new ArrayList<>(this.vMetrics));
        }
        if(this.originalDsl!=null){
            clone.setOriginalDsl(this.originalDsl);
        }
        if(this.fieldEnMap!=null){
            clone.setFieldEnMap(this.fieldEnMap);
        }
        if(this.getCalculateColumns()!=null){
            clone.setCalculateColumns(this.getCalculateColumns());
        }
        if(this.validVmetricMap!=null){
            // Each value list is copied, so adding to a key's list in the copy leaves the
            // original's list alone.
            clone.setValidVmetricMap(new HashMap<>(this.validVmetricMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,e->new ArrayList<>(e.getValue())))));
        }
        if(this.dataSetAfterProcess!=null){
            List<BaseAfterProcessConfig> clonedDataSetAfterProcess = new ArrayList<>(this.dataSetAfterProcess.size());
            for(BaseAfterProcessConfig obj:this.dataSetAfterProcess){
                // Each config is cloned individually, so changing one in the copy does not affect
                // the original's configs.
                clonedDataSetAfterProcess.add(obj.clone());
            }
            clone.setDataSetAfterProcess(clonedDataSetAfterProcess);

        }
        if(this.countFields!=null){
            clone.setCountFields(new ArrayList<>(this.countFields));
        }
        clone.setDescription(this.description);
        clone.setTableName(this.tableName);
        clone.setFilterCondition(this.filterCondition);
        clone.setLimit(this.limit);
        clone.setQueryAggLevel(this.queryAggLevel);
        // Sub-queries are cloned recursively, giving each level its own independent lists.
        if(this.subQueryModels!=null){
            List<BusinessQueryModel> clonedSubQueries = new ArrayList<>(8);
            for(BusinessQueryModel businessQueryModel:this.subQueryModels){
                clonedSubQueries.add(businessQueryModel.clone());
            }
            clone.setSubQueryModels(clonedSubQueries);
        }else{
            clone.setSubQueryModels(null);
        }


        return clone;
    }

    public List<BaseAfterProcessConfig> getDataSetAfterProcess() {
        return dataSetAfterProcess;
    }

    public void setDataSetAfterProcess(List<BaseAfterProcessConfig> dataSetAfterProcess) {
        this.dataSetAfterProcess = dataSetAfterProcess;
    }

    public List<String> getCountFields() {
        return countFields;
    }

    public void setCountFields(List<String> countFields) {
        this.countFields = countFields;
    }

    /**
     * Translates countFields through fieldEnMap and throws KDException for a name without a
     * mapping. Unlike buildConvertedSql it never loads the map, so fieldEnMap must already be set,
     * either by setFieldEnMap or by an earlier buildConvertedSql call.
     */
    public List<String> getCountFieldsEn(){
        List<String> countFieldsEn=new ArrayList<>(8);
        for(String field:countFields){
            String fieldEn = fieldEnMap.get(field);
            if(fieldEn==null){
                throw new KDException(new ErrorCode(ErrorCodeEnum.CONVERTSELECTEXPRESSION_ERROR.getErrorCode(),"SelectExpression转译时，指标模型中未找到对应的字段："+field));
            }
            countFieldsEn.add(fieldEn);
        }
        return countFieldsEn;
    }
}
