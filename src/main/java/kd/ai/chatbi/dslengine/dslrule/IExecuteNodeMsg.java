/*
 * Callback that receives a message tagged with the name of an execution node. Rewrite rules are
 * given one through setExecuteNodeMsg.
 */
package kd.ai.chatbi.dslengine.dslrule;

/**
 * @Description: IExecuteNodeMsg
 */
public interface IExecuteNodeMsg {
    void sendExecuteNodeMsg(String nodeName, String msg);
}
