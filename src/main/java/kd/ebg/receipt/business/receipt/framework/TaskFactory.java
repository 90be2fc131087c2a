/*
 * Returns the task actuator for a request by handing the choice to HandlerType.getTaskByType.
 */
package kd.ebg.receipt.business.receipt.framework;

import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;

/**
 * Description: 任务工厂类
 */
public class TaskFactory {

    public static TaskActuator getTask(ReceiptHandlerRequest request) {
        return HandlerType.getTaskByType(request);
    }
}
