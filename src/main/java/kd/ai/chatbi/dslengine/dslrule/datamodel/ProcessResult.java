/*
 * Carries the outcome of one RuleRewriteEngine.process() run: status and error text, per-rule
 * messages, the rewritten model with its calculate columns, after-process configs and count
 * fields, and SQL for the main query and any sub-queries. It is a plain holder whose fields the
 * engine sets and callers read.
 */
package kd.ai.chatbi.dslengine.dslrule.datamodel;

import java.io.Serializable;
import java.util.List;

import kd.ai.chatbi.dslengine.chatdsl.BusinessQueryModel;
import kd.ai.chatbi.dslengine.chatdsl.afterprocess.BaseAfterProcessConfig;
import kd.ai.chatbi.sqlengine.datamodel.LogicalColumn;

public class ProcessResult implements Serializable {
    private static final long serialVersionUID = 1L; // 用于版本控制

    /**
     * The engine sets this to success and switches it to error on any failure, even one caught
     * while other fields are still being filled.
     */
    private String status;
    private ProcessResultTarget mainTarget;
    /**
     * Null when the rewritten model has no sub-query models; otherwise it holds one entry per
     * sub-model, in their order.
     */
    private List<ProcessResultTarget> subTargets;
    /**
     * One message per rule, in the order the rules ran.
     */
    private List<String> processData;
    private String queryAggLevel;
    /**
     * The engine stores its target model itself, so later changes to that model show through here.
     */
    private BusinessQueryModel targetQueryModel;
    private List<LogicalColumn> calculateColumns;
    private List<BaseAfterProcessConfig> dataSetAfterProcess;
    private List<String> countFields;
    /**
     * When several SQL conversions fail, this holds only the message of the last one.
     */
    private String errorMsg;


    public String getErrorMsg() {
        return errorMsg;
    }

    public List<LogicalColumn> getCalculateColumns() {
        return calculateColumns;
    }

    public void setCalculateColumns(List<LogicalColumn> calculateColumns) {
        this.calculateColumns = calculateColumns;
    }

    public List<BaseAfterProcessConfig> getDataSetAfterProcess() {
        return dataSetAfterProcess;
    }

    public void setDataSetAfterProcess(List<BaseAfterProcessConfig> dataSetAfterProcess) {
        this.dataSetAfterProcess = dataSetAfterProcess;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ProcessResultTarget getMainTarget() {
        return mainTarget;
    }

    public void setMainTarget(ProcessResultTarget mainTarget) {
        this.mainTarget = mainTarget;
    }

    public List<ProcessResultTarget> getSubTargets() {
        return subTargets;
    }

    public void setSubTargets(List<ProcessResultTarget> subTargets) {
        this.subTargets = subTargets;
    }

    public BusinessQueryModel getTargetQueryModel() {
        return targetQueryModel;
    }

    public void setTargetQueryModel(BusinessQueryModel targetQueryModel) {
        this.targetQueryModel = targetQueryModel;
    }

    public String getQueryAggLevel() {
        return queryAggLevel;
    }

    public void setQueryAggLevel(String queryAggLevel) {
        this.queryAggLevel = queryAggLevel;
    }

    public List<String> getProcessData() {
        return processData;
    }

    public void setProcessData(List<String> processData) {
        this.processData = processData;
    }

    public List<String> getCountFields() {
        return countFields;
    }

    public void setCountFields(List<String> countFields) {
        this.countFields = countFields;
    }
}
