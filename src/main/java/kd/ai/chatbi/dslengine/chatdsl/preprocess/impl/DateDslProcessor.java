/*
 * Rewrites date functions in the main DSL against today's date, then runs a second pass that fills
 * in special time values, and stores the result back into the same detail.
 */
package kd.ai.chatbi.dslengine.chatdsl.preprocess.impl;

import java.time.LocalDate;

import kd.ai.chatbi.dslengine.chatdsl.model.ChatDslDetail;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DateFunctionReplacer;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessingContext;
import kd.ai.chatbi.dslengine.chatdsl.preprocess.DslPreProcessor;
import kd.ai.chatbi.dslengine.common.ErrorCodeEnum;
import kd.ai.chatbi.dslengine.dslrule.LogDebug;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DateDslProcessor implements DslPreProcessor {

    public DateDslProcessor() {

    }

    @Override
    public ChatDslDetail process(DslPreProcessingContext context) {
        ChatDslDetail chatDslDetail = context.getChatDslDetail();
        if (chatDslDetail != null) {
            try {
                // 处理 日期函数
                String mainDsl = chatDslDetail.getMainDsl();

                // Passing LocalDate.now() makes the output depend on the day the query runs, so
                // the same DSL can yield different text on different days.
                String replaceMainDsl = DateFunctionReplacer.replaceFunctions(mainDsl, LocalDate.now());

                replaceMainDsl = DateFunctionReplacer.completeSpecialTime(replaceMainDsl);
                chatDslDetail.setMainDsl(replaceMainDsl);

                LogDebug.info("DSL前处理,日期函数前处理结果: " + replaceMainDsl);

            } catch (Exception e) {
                // A failure in either pass surfaces as a KDException with the date-preprocessing
                // error code and the original message; the partly processed text is not written
                // back.
                throw new KDException(new ErrorCode(ErrorCodeEnum.DSLPREPROCESS_DATE_ERROR.getErrorCode(), "日期函数前处理异常：" + e.getMessage()));
            }
        }
        return chatDslDetail;

    }
}
