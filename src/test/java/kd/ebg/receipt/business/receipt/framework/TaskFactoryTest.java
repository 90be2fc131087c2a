/*
 * Pins the mapping TaskFactory.getTask makes from each HandlerType name to the TaskActuator class
 * it builds, indexed by HandlerType ordinal. Null entries mark types for which the factory returns
 * no task. An unmapped name and a null type also give null.
 */
package kd.ebg.receipt.business.receipt.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.ebg.receipt.business.receipt.entity.HandlerType;
import kd.ebg.receipt.business.receipt.entity.ReceiptHandlerRequest;
import kd.ebg.receipt.business.receipt.impl.task.BatchDownLoadTask;
import kd.ebg.receipt.business.receipt.impl.task.CreateTask;
import kd.ebg.receipt.business.receipt.impl.task.DownLoadTask;
import kd.ebg.receipt.business.receipt.impl.task.IntegrityTask;
import kd.ebg.receipt.business.receipt.impl.task.MatchTask;
import kd.ebg.receipt.business.receipt.impl.task.ReceiptUploadTask;
import kd.ebg.receipt.business.receipt.impl.task.reconciliation.ReconciliationUploadTask;

class TaskFactoryTest {

    /**
     * Returns the class of the built task, or null when the factory gives none.
     */
    private static Class<?> task(String type) {
        ReceiptHandlerRequest request = new ReceiptHandlerRequest();
        request.setType(type);
        TaskActuator task = TaskFactory.getTask(request);
        return task == null ? null : task.getClass();
    }

    @Test
    void getTask() {
        // The array is indexed by ordinal, so reordering or adding a HandlerType means changing
        // it; the length check below catches additions. Two reconciliation classes share simple
        // names with the receipt ones, so they are fully qualified.
        Class<?>[] expected = {CreateTask.class, CreateTask.class, null, DownLoadTask.class, BatchDownLoadTask.class,
            DownLoadTask.class, IntegrityTask.class, MatchTask.class, ReceiptUploadTask.class, null,
            kd.ebg.receipt.business.receipt.impl.task.reconciliation.CreateTask.class,
            kd.ebg.receipt.business.receipt.impl.task.reconciliation.DownLoadTask.class, ReconciliationUploadTask.class};
        assertEquals(expected.length, HandlerType.values().length);
        for (HandlerType type : HandlerType.values()) {
            // The type name is the failure message, so a mismatch names the handler type involved.
            assertEquals(expected[type.ordinal()], task(type.getName()), type.getName());
        }
        // status_reconciliation is not mapped to any task.
        assertNull(task("status_reconciliation"));
        assertNull(task(null));
    }
}
