package kd.bos.servicehelper.workflow;

import kd.bos.id.ID;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import standin.Store;

/**
 * Stand-in for the platform's message center: records every message in the store table
 * "sent_message".
 */
public class MessageCenterServiceHelper {

    public static void sendMessage(MessageInfo message) {
        Store.put("sent_message", ID.genLongId(), message);
    }
}
