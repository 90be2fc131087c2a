/*
 * Runs one bank detail query as pack, connect, send, receive and parse, and gathers the detail
 * records for one account and date range by repeating that query while paging says more pages
 * remain. doBiz writes its current stage into the shared EBContext before each step, so a failure
 * leaves the step that was running on record. queryTransDetail builds the request and calls doBiz
 * once, or in a loop when isSupportPage is overridden to return true. pack, parse and the
 * connection steps come from the bank-specific class chain; subclasses may also override the
 * paging hooks, the interval and the first page number.
 */
package kd.ebg.receipt.business.detail.atomic;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * 所有银行实现明细查询的总抽象类
 *
 */
public abstract class AbstractDetailImpl extends AbstractBankXmlImpl implements IDetailTransfer, IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        try {
            // Each stage flag is set before its step, so when an exception escapes, the context
            // still holds the stage that failed.
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);

            ConnectionFactory factory = getConnectionFactory();

            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            // The output stream stays open while the reply is read. Both streams are closed once
            // parse returns or throws.
            try (OutputStream outputStream = getOutputStream(connection);) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection);) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(request, responseStr);
                }
            }
        } catch (Exception e) {
            // Any exception from packing through parsing is stored in the context first, then
            // rethrown as a service exception whose text embeds the original message.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询出现异常%s。",
                    "AbstractDetailImpl_1", "ebg-receipt-business", new Object[0]), e.getMessage()), e);
        }

    }

    @Override
    public boolean match(BankDetailRequest request) {
        // By default every request is accepted by this implementation.
        return true;
    }

    /**
     * 获取银行接口之间的间隔时间
     */
    public long getBankInterval() {
        return 0;
    }

    /**
     * 不支持分页
     */
    public boolean isSupportPage() {
        return false;
    }

    /**
     * 默认页码从0开始
     */
    public int getFirstPage() {
        return 0;
    }

    public List<DetailInfo> queryTransDetail(String accNo, LocalDate startDate, LocalDate endDate)  {
        // 查询账户对象
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(accNo);
        // 主体对象
        BankHeader header = new BankHeader();
        header.setAcnt(acnt);
        // 明细查询请求对象
        BankDetailRequest bankDetailRequest = new BankDetailRequest();
        bankDetailRequest.setStartDate(startDate);
        bankDetailRequest.setEndDate(endDate);
        bankDetailRequest.setHeader(header);
        // 查询交易明细
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // The local flag drives the loop. The paging state on this instance is reset before the
        // first request is sent.
        boolean lastPage = false;
        setLastPage(false);
        if (isSupportPage()) {
            // The page number is passed as a string, so the default first page 0 becomes "0".
            setCurrentPage(Integer.toString(getFirstPage()));
        }
        while (!lastPage) {
            // The same request object is sent on every pass. A null response or a null detail list
            // adds nothing, but the last-page check still runs.
            EBBankDetailResponse response = doBiz(bankDetailRequest);
            List<DetailInfo> receiveItems = Objects.nonNull(response) ? response.getDetails() : null;
            if (Objects.nonNull(response) && Objects.nonNull(receiveItems)) {
                detailInfos.addAll(receiveItems);
            }
            // Without paging, the loop body runs exactly once.
            if (isSupportPage()) {
                lastPage = isLastPage();
            } else {
                lastPage = true;
            }
        }
        return detailInfos;
    }

}
