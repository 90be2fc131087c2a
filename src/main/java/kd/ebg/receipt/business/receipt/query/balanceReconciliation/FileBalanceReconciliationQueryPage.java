/*
 * Pages the statement list that FileBalanceReconciliationQueryImpl returns. The full list is
 * fetched with the header's sub-biz type cleared, then a copy of the requested slice is returned
 * along with the total count, page number, page size and a last-page flag.
 */
package kd.ebg.receipt.business.receipt.query.balanceReconciliation;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryRequest;
import kd.ebg.receipt.business.receipt.bank.BalanceReconciliationQueryResponseEB;
import kd.ebg.receipt.common.entity.biz.reconciliation.query.BalanceReconciliationDetail;

/**
 * Paged form of FileBalanceReconciliationQueryImpl: the same statements, only the requested page.
 * Page numbers start at 1.
 */
public class FileBalanceReconciliationQueryPage {

    public BalanceReconciliationQueryResponseEB doBiz(BalanceReconciliationQueryRequest request) {
        BankHeader header = request.getHeader();
        String subBizType = header.getSubBizType();
        BalanceReconciliationQueryResponseEB responseEB;
        // 去掉分页标志取全部对账单，再截取所请求的页
        header.setSubBizType(null);
        try {
            responseEB = new FileBalanceReconciliationQueryImpl().doBiz(request);
        } finally {
            // Restoring in finally keeps the request header's sub-biz type even when the query
            // throws.
            header.setSubBizType(subBizType);
        }
        List<BalanceReconciliationDetail> details = responseEB.getDetails();
        int pageNum = request.getPageNum();
        int pageSize = request.getPageSize();
        // With 25 statements, page 3 of size 10 gives from 20 and to 25, so five entries and
        // lastPage true; page 4 gives from = to = 25 and an empty page.
        int from = Math.min((pageNum - 1) * pageSize, details.size());
        int to = Math.min(from + pageSize, details.size());
        responseEB.setDetails(new ArrayList<>(details.subList(from, to)));
        // The total is the full list size, not the size of the page.
        responseEB.setTotalCount(details.size());
        responseEB.setPageNum(pageNum);
        responseEB.setPageSize(pageSize);
        responseEB.setLastPage(to >= details.size());
        return responseEB;
    }
}
