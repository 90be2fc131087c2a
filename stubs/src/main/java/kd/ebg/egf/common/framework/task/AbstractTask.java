package kd.ebg.egf.common.framework.task;

/**
 * Stand-in for the gateway's base of a task: one piece of business work.
 */
public abstract class AbstractTask {

    public abstract Object doBiz();
}
