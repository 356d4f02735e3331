/*
 * Uppercases DSL keywords so that later steps can match them case-sensitively, and turns != into
 * <>. Each keyword pass is a whole-word, case-insensitive regex whose matches are replaced by
 * their own uppercase text.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessingContext;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessor;
import kd.ai.chatbi.dslengine.common.ErrorCodeEnum;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class KeywordDslProcessor implements DslPreProcessor {

    public KeywordDslProcessor() {

    }

    @Override
    public ChatDslDetail process(DslPreProcessingContext context) {
        ChatDslDetail chatDslDetail = context.getChatDslDetail();
        if (chatDslDetail != null) {
            try {
                // 处理关键词： in 、not in、 and 、 or 、 vmetrics 、!=
                String dsl = chatDslDetail.getMainDsl();

                String replaceDsl = replaceDslKeyword(dsl);

                LogDebug.info("DSL前处理,关键词替换处理结果: " + replaceDsl);

                chatDslDetail.setMainDsl(replaceDsl);

            } catch (Exception e) {
                throw new KDException(new ErrorCode(ErrorCodeEnum.DSLPREPROCESS_KEYWORD_ERROR.getErrorCode(),
                        "DSL预处理语法关键词异常：" + e.getMessage()));
            }
        }
        return chatDslDetail;
    }

    /**
     * 关键词替换
     */
    private static String replaceDslKeyword(String dsl) {
        // Each pass feeds the next, and spacing inside a match is kept: "a not  in (1)" becomes "a
        // NOT  IN (1)", while "join" is left alone because of the word boundaries.
        String step1 = replaceKeyword(dsl, "not in", true);
        String step2 = replaceKeyword(step1, "in", true);

        String step3 = replaceKeyword(step2, "and", true);

        String step4 = replaceKeyword(step3, "or", true);
        String step5 = replaceKeyword(step4, "vmetrics", true);
        // This is a plain literal replace, not a regex, so every "!=" in the text changes; for
        // example, "x != 1" gives "x <> 1".
        return step5.replace("!=", "<>");
    }

    private static String replaceKeyword(String inputStr, String keyword, boolean ignoreCase) {
        // 转义关键词中的特殊字符
        String escapedKeyword = Pattern.quote(keyword);
        // 将关键词中的空格替换为 \s+ 以匹配不规则的空格
        String regex = "(?i)\\b" + escapedKeyword.replaceAll("\\s+", "\\\\E\\\\s+\\\\Q") + "\\b";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            // 将匹配到的关键词替换为大写
            String matched = matcher.group().toUpperCase();
            // The matched text holds only letters and whitespace, so no $ or \ reaches
            // appendReplacement to be read as a group reference or an escape.
            matcher.appendReplacement(result, matched);
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
