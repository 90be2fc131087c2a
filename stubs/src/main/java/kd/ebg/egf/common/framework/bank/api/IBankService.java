package kd.ebg.egf.common.framework.bank.api;

/**
 * Stand-in for the gateway's bank service contract: R the request, S the response, T what is packed
 * into the bank's message and what the bank's answer is parsed for.
 */
public interface IBankService<R, S, T> {

    S doBiz(R request);

    boolean match(R request);

    String pack(T request);

    S parse(T request, String response);
}
