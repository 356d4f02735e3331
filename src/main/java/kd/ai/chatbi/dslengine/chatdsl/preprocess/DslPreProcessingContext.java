/*
 * Carries the state of one preprocessing run: the untouched input DSL, the current ChatDslDetail
 * that each step replaces, and an optional map of default values.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess;

import java.util.Map;

import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;

public class DslPreProcessingContext {

    private final String originalDsl;

    private ChatDslDetail chatDslDetail;

    private Map<String, String> defaultValues;

    public DslPreProcessingContext(String originalDsl) {
        this.originalDsl = originalDsl;
        // The whole input starts as the main DSL with no virtual metrics, so the first processor
        // always sees a non-null detail; defaultValues stays null until it is set.
        this.chatDslDetail = new ChatDslDetail(originalDsl);
    }

    public String getOriginalDsl() {
        return originalDsl;
    }

    public ChatDslDetail getChatDslDetail() {
        return chatDslDetail;
    }

    public void setChatDslDetail(ChatDslDetail chatDslDetail) {
        this.chatDslDetail = chatDslDetail;
    }

    public Map<String, String> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Map<String, String> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
