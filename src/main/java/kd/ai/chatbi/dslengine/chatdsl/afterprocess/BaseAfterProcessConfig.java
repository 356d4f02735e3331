/*
 * Holds the settings shared by the after-process configs: a process type, an integer order and a
 * description. The constructor sets all three, and setters can change them. Instances are
 * Serializable and cloneable, and the subclasses add their own fields.
 */
package kd.ai.chatbi.dslengine.chatdsl.afterprocess;

import java.io.Serializable;

import kd.ai.chatbi.dslengine.common.ProcessTypeEnum;

public class BaseAfterProcessConfig implements Serializable, Cloneable {

    private ProcessTypeEnum processType;
    private int order;
    private String desc;
    public BaseAfterProcessConfig(ProcessTypeEnum processType,int order, String desc){
        this.processType =processType;
        this.order=order;
        this.desc=desc;
    }

    public ProcessTypeEnum getProcessType() {
        return this.processType;
    }

    public void setProcessType(ProcessTypeEnum processType) {
        this.processType = processType;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Object.clone makes a shallow field copy that keeps the runtime subclass. A subclass calling
     * super.clone therefore gets its own fields copied by reference as well.
     */
    @Override
    public BaseAfterProcessConfig clone() {
        try {
            return (BaseAfterProcessConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // 理论上不会发生，因为实现了 Cloneable 接口
            throw new RuntimeException("Clone not supported for BaseAfterProcessConfig", e);
        }
    }
}
