package kd.ebg.egf.common.framework.biz;

import java.net.MalformedURLException;

import kd.ebg.egf.common.context.EBContext;

/**
 * Stand-in for the gateway's service method contract: Q the client's request, P the response.
 */
public interface EBServiceMethod<Q, P> {

    P executeClientRequest(Q request, EBContext context) throws MalformedURLException;
}
