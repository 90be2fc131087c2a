package standin.bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.model.DetailInfo;

/**
 * Stand-in for a bank bundle's transaction-detail query, bank version "DEMO_DC": pages (from 1,
 * PAGE_SIZE rows each) of the bank stand-in's details. Request body
 * {"accNo","startDate","endDate" (yyyy-MM-dd),"page","pageSize"}; answer {"details":[..],"lastPage":bool}.
 */
public class DemoDetailImpl extends AbstractDetailImpl {

    public static final int PAGE_SIZE = 2;

    public String getBankVersionID() {
        return "DEMO_DC";
    }

    @Override
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public int getFirstPage() {
        return 1;
    }

    public String pack(BankDetailRequest request) {
        JSONObject body = new JSONObject(true);
        body.put("accNo", request.getHeader().getAcnt().getAccNo());
        body.put("startDate", request.getStartDate().toString());
        body.put("endDate", request.getEndDate().toString());
        body.put("page", Integer.parseInt(getCurrentPage()));
        body.put("pageSize", PAGE_SIZE);
        return body.toJSONString();
    }

    public EBBankDetailResponse parse(BankDetailRequest request, String response) {
        JSONObject answer = JSON.parseObject(response);
        List<DetailInfo> details = answer.getJSONArray("details").toJavaList(DetailInfo.class);
        setLastPage(answer.getBooleanValue("lastPage"));
        setCurrentPage(String.valueOf(Integer.parseInt(getCurrentPage()) + 1));
        EBBankDetailResponse result = new EBBankDetailResponse();
        result.setDetails(details);
        return result;
    }
}
