/*
 * Names the kinds of post-processing the engine supports, each with a string type key and a
 * Chinese description, and maps a key back to its constant.
 */
package kd.ai.chatbi.dslengine.common;

/**
 * @Description: ProcessTypeEnum
 */
public enum ProcessTypeEnum {
    CUMULATIVE_INDICATORS("Cumulative_Indicators","累计指标后处理"),

    RANKOFENTITY("RankOfEntity","实体排名后处理");


    private String type;
    private String desc;

    ProcessTypeEnum(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }
    /**
     * Searches the constants in order and compares keys with exact, case-sensitive equals. For
     * example, "RankOfEntity" gives RANKOFENTITY, while "rankofentity", an unknown key or null
     * returns null.
     */
    public static ProcessTypeEnum format(String type) {
        for (ProcessTypeEnum processTypeEnum : ProcessTypeEnum.values()) {
            if (processTypeEnum.getType().equals(type)) {
                return processTypeEnum;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
