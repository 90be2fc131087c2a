/*
 * Base class for a chain of receipt task handlers that share one request: doBiz lets each handler
 * decide through match whether it takes the request, runs preTask and subProcess if so, and then
 * always hands on to the next handler.
 */
package kd.ebg.receipt.business.receipt.framework;

import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.common.framework.frame.EBGLogger;

/**
 * Description: 实际执行业务的地方
 */
public abstract class TaskActuator extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(TaskActuator.class);

    protected ReceiptHandlerRequest receiptHandlerRequest;

    /**
     * Successor in the chain; null ends it.
     */
    protected TaskActuator nextHandler;

    public TaskActuator(ReceiptHandlerRequest request) {
        receiptHandlerRequest = request;
    }


    /**
     * 处理前
     *
     * @return 后续是否要处理
     */
    public boolean preTask() {
        return true;
    }


    /**
     * 后置处理
     *
     * @return 没啥操作，true就行了
     */
    public boolean afterTask() {
        return true;
    }


    @Override
    public Object doBiz() {
        // 匹配当前处理器
        if (match()) {
            try {
                if (preTask()) {
                    subProcess();
                }
            } catch (Throwable e) {
                logger.monitorError("TaskActuator#error" + e.getMessage(), e);
            } finally {
                afterTask();
            }
        }
        // 不匹配也继续往下执行,后续处理器再进行匹配
        if (null != nextHandler) {
            nextHandler.doBiz();
        }
        // Always null; the chain does its work through side effects.
        return null;
    }

    public void setNextHandler(TaskActuator handler) {
        nextHandler = handler;
    }

    public abstract void subProcess();

    /**
     * 是否匹配
     *
     * @return 当前处理器是否处理该请求
     */
    public abstract boolean match();
}
