/*
 * Sends alert messages to each configured receiver by SMS or by email through the message center,
 * and records every attempt in the alert message repository. sendAlertMsgToUser reads the alert
 * way from the receipt system properties, splits the matching semicolon-separated receiver list,
 * and calls sendAlertMobileMsgToUser or sendAlertEmailMsgToUser once per receiver. Each attempt is
 * saved with its outcome, including failures, so one bad receiver does not stop the rest. The two
 * send methods throw ReceiptException on an empty receiver, and the caller turns that into a
 * failed record.
 */
package kd.ebg.receipt.business.receipt.utils;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.message.api.MessageChannels;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.ReceiptSystemProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptExceptionUtil;
import kd.ebg.receipt.common.model.repository.monitor.AlertMessageRepository;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class MessageToUserUtil {
    EBGLogger logger = EBGLogger.getInstance().getLogger(MessageToUserUtil.class);

    /**
     * The message source decides the email title: "4" selects the missing-receipt report title,
     * and any other value keeps the connection-monitoring title. The title only reaches email,
     * since SMS sends the error text alone.
     */
    public void sendAlertMsgToUser(ReceiptSystemProperties receiptSystemProperties, String errorMsg, String messageSource) {
        AlertMessageRepository alertMessageRepository = SpringContextUtil.getBean(AlertMessageRepository.class);
        String alertType = ResManager.loadKDString("手机短信", "MessageToUserUtil_0", "ebg-receipt-business", new Object[0]);
        boolean result = false;
        String title = ResManager.loadKDString("回单下载连接监控预警。", "MessageToUserUtil_1", "ebg-receipt-business", new Object[0]);
        if (Objects.equals(messageSource, "4")) {
            title = ResManager.loadKDString("回单缺失报表预警。", "MessageToUserUtil_2", "ebg-receipt-business", new Object[0]);
        }

        // Any alert way other than "mobile" takes the email list and label here, but the loop
        // below only sends for the exact values "mobile" or "email"; any other value saves a
        // record with result false and sends nothing.
        String[] arrays = null;
        if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "mobile")) {
            // A blank list still splits into one empty element, for example "" gives [""], so the
            // loop runs once and the empty receiver throws inside the try, which saves a failed
            // record.
            arrays = receiptSystemProperties.getReceiptMobile().split("\\;");
        } else {
            alertType = ResManager.loadKDString("邮件", "MessageToUserUtil_3", "ebg-receipt-business", new Object[0]);
            arrays = receiptSystemProperties.getReceiptEmail().split("\\;");
        }

        for (String receiver : arrays) {
            // Reset per receiver so one receiver's outcome never carries over into the next
            // record.
            result = false;

            try {
                if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "mobile")) {
                    result = this.sendAlertMobileMsgToUser(errorMsg, receiver);
                }

                if (Objects.equals(receiptSystemProperties.getReceiptAlertWay(), "email")) {
                    result = this.sendAlertEmailMsgToUser(receiver, errorMsg, title);
                }

                alertMessageRepository.save(messageSource, alertType, receiver, new Date(), String.format(ResManager.loadKDString("示例平台%s。", "MessageToUserUtil_4", "ebg-receipt-business", new Object[0]), errorMsg), String.valueOf(result));
            } catch (Exception e) {
                // The catch saves the same kind of record with the exception text cut by
                // formatException to 100, and result keeps whatever value the send produced before
                // the failure.
                alertMessageRepository.save(messageSource, alertType, receiver, new Date(), String.format(ResManager.loadKDString("示例平台 %1$s %2$s。", "MessageToUserUtil_11", "ebg-receipt-business", new Object[0]), errorMsg, ReceiptExceptionUtil.formatException(e, 100)), String.valueOf(result));
            }
        }

    }

    /**
     * Returns the SMS sender's own boolean outcome; an empty number throws rather than returning
     * false, so the caller records it through its catch.
     */
    public boolean sendAlertMobileMsgToUser(String errorMsg, String mobile) {
        boolean result;
        if (StringUtils.isEmpty(mobile)) {
            this.logger.info("预警消息发送完成,发送结果：手机号为空");
            throw new ReceiptException(ResManager.loadKDString("预警手机号为空。", "MessageToUserUtil_7", "ebg-receipt-business", new Object[0]));
        } else {
            KDSMSSender sender = new KDSMSSender();
            result = sender.sendMessage(mobile, errorMsg, ResManager.loadKDString("示例平台", "MessageToUserUtil_8", "ebg-receipt-business", new Object[0]));
            this.logger.info("预警消息发送完成,发送结果：{}", result);
            return result;
        }
    }

    /**
     * Returns true as soon as the message is handed to the message center, so the value shows a
     * submission and not a confirmed delivery.
     */
    public boolean sendAlertEmailMsgToUser(String email, String errorMsg, String title) {
        if (StringUtils.isEmpty(email)) {
            this.logger.info(ResManager.loadKDString("预警消息发送完成，发送结果：false 收件人邮箱地址为空。", "MessageToUserUtil_12", "ebg-receipt-business", new Object[0]));
            throw new ReceiptException(ResManager.loadKDString("预警手机号为空。", "MessageToUserUtil_7", "ebg-receipt-business", new Object[0]));
        } else {
            MessageInfo message = new MessageInfo();
            ILocaleString titleL = new LocaleString();
            titleL.setLocaleValue_zh_CN(title);
            ILocaleString content = new LocaleString();
            content.setLocaleValue_zh_CN(errorMsg);
            ILocaleString tag = new LocaleString();
            tag.setLocaleValue(ResManager.loadKDString("预警", "MessageToUserUtil_10", "ebg-receipt-business", new Object[0]));
            message.setMessageTitle(titleL);
            message.setMessageContent(content);
            message.setMessageTag(tag);
            // The sender ID comes from the current request's user ID and must parse as a long, or
            // NumberFormatException escapes to the caller's catch.
            message.setSenderId(Long.parseLong(RequestContext.get().getUserId()));
            message.setType("message");
            message.setEntityNumber("bos_wf_greentree");
            message.setOperation("submit");
            message.setTplScene("success");
            StringBuilder notifyType = new StringBuilder();
            // The channel string is built as the EMAIL channel followed by a comma, which sets
            // email as the only notify channel.
            notifyType.append(MessageChannels.EMAIL).append(",");
            message.setNotifyType(notifyType.toString());
            List<String> emails = new ArrayList<>(16);
            emails.add(email);
            // The receiver goes under the "email" parameter as a one-element list, which is how
            // the message center is told the target address.
            Map<String, Object> p = Maps.newHashMapWithExpectedSize(16);
            p.put("email", emails);
            message.setParams(p);
            MessageCenterServiceHelper.sendMessage(message);
            return true;
        }
    }
}
